/*
 * Sends debug messages to the Android log, tagged kakao.
 */
package com.selronix.hunting.kakao.sdk.sample.common.log;

import android.util.Log;

public class Logger {
  public static void d(String msg) {
    Log.d("kakao", msg);
  }
}
