// Stand-in for the Kakao SDK's OptionalBoolean (a sign-in service, not served here).
package com.kakao.util;

public enum OptionalBoolean {
    TRUE, FALSE, NONE
}
