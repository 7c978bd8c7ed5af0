// Stand-in for the Kakao SDK's Logger (a sign-in service, not served here): writes to android.util.Log.
package com.kakao.util.helper.log;

import android.util.Log;

public final class Logger {
    private static final String TAG = "KakaoSDK";

    private Logger() {
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }
}
