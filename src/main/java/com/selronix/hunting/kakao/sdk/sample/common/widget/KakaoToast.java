/*
 * Builds a Toast from a context, text and duration without showing it, so callers must call
 * show().
 */
package com.selronix.hunting.kakao.sdk.sample.common.widget;

import android.content.Context;
import android.widget.Toast;

public class KakaoToast {
  public static Toast makeToast(Context context, String body, int duration) {
    return Toast.makeText(context, body, duration);
  }
}
