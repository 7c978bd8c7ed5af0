// Stand-in for the Kakao SDK's Gender (a sign-in service, not served here).
package com.kakao.usermgmt.response.model;

public enum Gender {
    FEMALE, MALE
}
