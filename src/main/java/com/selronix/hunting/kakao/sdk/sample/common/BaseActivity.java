package com.selronix.hunting.kakao.sdk.sample.common;

import android.app.Activity;
import android.content.Intent;

/**
 * 카카오 로그인 / 가입 화면 공통
 */
public class BaseActivity extends Activity {

  protected final Activity self = this;

  /**
   * 로그인 화면으로 이동
   */
  protected void redirectLoginActivity() {
    startActivity(new Intent(this, SampleLoginActivity.class));
    // Finishing after the start keeps this screen off the back stack, so Back does not return to
    // it.
    finish();
  }

  /**
   * 가입 화면으로 이동
   */
  protected void redirectSignupActivity() {
    startActivity(new Intent(this, SampleSignupActivity.class));
    finish();
  }
}
