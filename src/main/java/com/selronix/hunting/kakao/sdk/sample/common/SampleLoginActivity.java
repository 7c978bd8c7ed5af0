/*
 * Kakao login screen. It registers a session callback and then tries to reopen a session from a
 * stored token. An opened session moves on to SampleSignupActivity and closes this screen. A
 * failure puts the login layout up again. Activity results go to the Kakao session before the
 * default handling, and onDestroy removes the callback that onCreate added.
 */
package com.selronix.hunting.kakao.sdk.sample.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.selronix.hunting.R;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;

/**
 * 카카오 로그인 화면
 */
public class SampleLoginActivity extends BaseActivity {

  /**
   * The same instance added in onCreate must be passed to removeCallback in onDestroy. Otherwise
   * the session keeps a reference to a destroyed activity.
   */
  private SessionCallback callback;
  private Handler mHandler;
  private Runnable mRunnable;

  public static Context mContext;
  /**
   * Toasts in this class are shown only when this is 1. Logging happens either way.
   */
  private int test_yn = 0; // 1이면 테스트

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_common_kakao_login);
    // 액티비티가 처음 실행될 때 세션을 오픈한다.
    callback = new SessionCallback();
    // Registered before checkAndImplicitOpen, so a session opened from a stored token can already
    // reach onSessionOpened.
    Session.getCurrentSession().addCallback(callback);

    // 토큰이 있드면 바로 onSessionOpened()이 실행된다.
    if (!Session.getCurrentSession().checkAndImplicitOpen()) {
      // 세션을 열지 못했으면 로그인 화면을 다시 띄운다.
      Log.d("kakao", "!Session.getCurrentSession() ");
      // Sets the same login layout that onCreate already applied.
      setContentView(R.layout.layout_common_kakao_login);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d("kakao", "onActivityResult("+requestCode+","+resultCode+","+data+")");
    if(test_yn == 1) Toast.makeText(mContext, "onActivityResult("+requestCode+","+resultCode+","+data+")", Toast.LENGTH_LONG).show();
    // 세션이 결과를 처리했으면 여기서 끝낸다.
    if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
      return;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // 세션 콜백 제거
    Session.getCurrentSession().removeCallback(callback);
  }

  /**
   * 가입 페이지로 이동
   */
  @Override
  protected void redirectSignupActivity() {
    {
      Log.d("kakao", "redirectSignupActivity() ");
      final Intent intent = new Intent(this, SampleSignupActivity.class);
      startActivity(intent);
      // Finishes so that going back from the signup step does not return to this login screen.
      finish();
    }
  }

  private class SessionCallback implements ISessionCallback {

    @Override
    public void onSessionOpened() { // 로그인 성공시
      Log.d("kakao", "onSessionOpened() 카카오 로그인 성공~~~ ");
      if(test_yn == 1) Toast.makeText(mContext, "onSessionOpened() 카카오 로그인 성공~~~ ", Toast.LENGTH_LONG).show();
      redirectSignupActivity();  // 세션 연결성공 시 redirectSignupActivity() 호출
    }

    @Override
    public void onSessionOpenFailed(KakaoException exception) { // 로그인 실패시
      Log.d("kakao", "onSessionOpenFailed("+exception+")");
      if(test_yn == 1) Toast.makeText(mContext, "onSessionOpenFailed("+exception+")", Toast.LENGTH_LONG).show();
      if(exception != null) {
        Log.d("kakao", "if(exception != null) {");
        Logger.e(exception);
      }
      // Puts the login layout up again so the user can retry after any open failure, with or
      // without an exception.
      setContentView(R.layout.layout_common_kakao_login);  // 세션 연결이 실패했거나 로그인 성공 안했으면 다시 로그인 페이지 호출
    }
  }

}
