/*
 * Reads the current Kakao user's profile through UserManagement.me as soon as the activity is
 * created. For a signed-up user it builds a query string from the device UUID, the Kakao id and
 * the profile fields. That query goes to the login page in MainActivity's main web view, after
 * which the Kakao session is logged out and this activity finishes. A closed session, or a failure
 * with any error code other than -777, sends the user back to the login screen through
 * redirectLoginActivity.
 */
package com.selronix.hunting.kakao.sdk.sample.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.selronix.hunting.Common;
import com.selronix.hunting.MainActivity;
import com.selronix.hunting.R;
import com.selronix.hunting.kakao.sdk.sample.common.widget.KakaoToast;
import com.kakao.auth.ApiResponseCallback;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.usermgmt.response.model.Gender;
import com.kakao.util.OptionalBoolean;
import com.kakao.util.helper.log.Logger;

import java.util.Map;

/**
 * 카카오 사용자 정보를 받아 로그인을 진행한다.
 */
public class SampleSignupActivity extends BaseActivity {

  /**
   * Static handle to the latest instance. It is reassigned in every onCreate.
   */
  public static Activity kakao_Activity;
  public static Context mContext;
  private int test_yn = 0; // 1이면 테스트

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    kakao_Activity = this; // 카카오 액티비티 담기
    Log.d("ssk", "SampleSignupActivity  onCreate() 실행");
    if(test_yn == 1) Toast.makeText(mContext, "SampleSignupActivity 실행 ", Toast.LENGTH_LONG).show();
    // The profile request is the activity's only work, and no layout is set before it starts.
    requestMe(); // 사용자 정보 가져오기

  }

  protected void showSignup() {
    Log.d("kakao", " showSignup()");
  }
  /**
   * requestSignup()
   */
  private void requestSignUp(Map<String, String> properties) {
    Log.d("kakao", " requestSignUp()");
    if(test_yn == 1) Toast.makeText(mContext, "requestSignUp 실행 ", Toast.LENGTH_LONG).show();

        UserManagement.getInstance().requestSignup(new ApiResponseCallback<Long>() {
          @Override
          public void onNotSignedUp() {
            Log.d("kakao", " onNotSignedUp()");
          }

          @Override
          public void onSuccess(Long result) {
            Log.d("kakao", " onSuccess("+result+")");
            // 회원가입 성공
            requestMe();
          }

          @Override
          public void onFailure(ErrorResult errorResult) {
            String message = "UsermgmtResponseCallback : failure : " + errorResult;
            Logger.w(message);
            KakaoToast.makeToast(self, message, Toast.LENGTH_LONG).show();
            finish();
          }

          @Override
          public void onSessionClosed(ErrorResult errorResult) {
          }
        }, properties);
  }

  /**
   * requestMe()
   */
  protected void requestMe() {
    Log.d("kakao", " requestMe()");
    UserManagement.getInstance().me(new MeV2ResponseCallback() {
      @Override
      public void onSessionClosed(ErrorResult errorResult) { // 로그인이 실패 했을 때 등
        // A closed session, for example after a failed login, sends the user back to the login
        // flow.
        redirectLoginActivity();
      }

      @Override
      public void onFailure(ErrorResult errorResult) {
        com.selronix.hunting.kakao.sdk.sample.common.log.Logger.d("failed to get user info. msg=" + errorResult);

        // 서비스를 쓸 수 없는 경우(-777)엔 안내 후 종료, 그 외엔 로그인 화면으로
        if (errorResult.getErrorCode() == -777) {
          KakaoToast.makeToast(getApplicationContext(), getString(R.string.error_message_for_service_unavailable),
                  Toast.LENGTH_SHORT).show();
          finish();
        } else redirectLoginActivity();
      }


      @Override
      public void onSuccess(MeV2Response result) {
        // Only an explicit FALSE counts as not signed up. TRUE and an unknown value both continue
        // to the login branch.
        if (result.hasSignedUp() == OptionalBoolean.FALSE) {
          // 가입되지 않은 사용자
          showSignup();
        } else {
            //-- 실제 로그인 부분(파라미터 보내기) -------------------------------------------------------------------------------------------------------------
            {
                ((MainActivity) MainActivity.mContext).APP_intro_open(); // APP 인트로 오픈되어 있으면 창 닫기
                if(test_yn == 1) Toast.makeText(mContext, " onSuccess() 회원정보 가져오기!!! "+result.getKakaoAccount(), Toast.LENGTH_LONG).show();
                //카카오 톡 정보가져오기
                String k_email = result.getKakaoAccount().getEmail(); // 이메일
                String k_hp = result.getKakaoAccount().getPhoneNumber(); // 전화번호
                Gender k_gender_obj = result.getKakaoAccount().getGender(); // 성별
                // Stays empty when the gender is missing or is neither MALE nor FEMALE, so
                // "&gender=" is then sent with no value.
                String k_gender = "";
                if(k_gender_obj != null) {
                    if(k_gender_obj.equals(Gender.MALE)) {
                        k_gender = "male";
                    } else if(k_gender_obj.equals(Gender.FEMALE)) {
                        k_gender = "female";
                    }
                }
                Log.d("ssk","k_email " +k_email +" // k_hp " +k_hp);
                String k_birthday = result.getKakaoAccount().getBirthday(); // 생일(MMDD)
                String k_birthyear = result.getKakaoAccount().getBirthyear(); // 출생 년도(YYYY)
                // The query is built by string concatenation in a fixed key order, so a Kakao id
                // of 123 contributes "&kakao_id=123".
                String resultQuery = "my_device_uid=" + Common.DEVICE_UUID; // 디바이스 UUID
                resultQuery = resultQuery + "&login_mode=kakao_app";
                resultQuery = resultQuery + "&kakao_id=" + String.valueOf(result.getId()); // 회원의 고유 값
                // Uri.encode escapes reserved characters such as & and =, so a nickname or image
                // path cannot split the query into extra parameters.
                resultQuery = resultQuery + "&kakao_img_url=" + Uri.encode(result.getProfileImagePath()); // 프로필 이미지 (값은 URL 인코딩)
                resultQuery = resultQuery + "&kakao_nickname=" + Uri.encode(result.getNickname()); // 닉네임
                // The email is Base64-encoded without line breaks and then URL-encoded, because
                // Base64 output can contain +, / and =. For example, a 5-byte value gives 8
                // characters ending in "=", which becomes "%3D".
                if(k_email != null) resultQuery = resultQuery + "&kakao_email_b64=" + Uri.encode(Base64.encodeToString(k_email.getBytes(), Base64.NO_WRAP)); // 이메일 주소(b64)
                // The phone number is added only when present, using the same
                // Base64-then-URL-encoding as the email.
                if(k_hp != null) resultQuery = resultQuery + "&kakao_hp_b64=" + Uri.encode(Base64.encodeToString(k_hp.getBytes(), Base64.NO_WRAP)); // 전화번호(b64)
                resultQuery = resultQuery + "&gender=" + k_gender; // 성별(소문자 male, female)
                // Birthday and birth year are appended without encoding. A null value is written
                // as the text "null".
                resultQuery = resultQuery + "&birthday_md=" + k_birthday; // 생일(MMDD)
                resultQuery = resultQuery + "&birthday_y=" + k_birthyear; // 출생 년도(YYYY)
                Log.d("ssk", "카카오톡 kakao_id "+resultQuery);
                {
                    MainActivity main_Activity = (MainActivity) MainActivity.mContext;
                    // The login request is sent by loading the login page in MainActivity's main
                    // web view. What happens next depends on that page, not on this activity.
                    main_Activity.webview.loadUrl("https://m.app-host.example/shop_login/login_ok.php?"+resultQuery); // 로그인 실행
                }


                // Logs out of the Kakao session right after the login page request is issued. The
                // callback only writes to the log.
                UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
                    @Override
                    public void onCompleteLogout() {
                        Log.d("ssk", "카카오톡 로그아웃 되었습니다.");
                    }
                });

            }

            // Reached for signed-up users after the web view request and the logout call have been
            // issued, without waiting for either to complete.
            redirectMainActivity();

        }
      }

    });
  }

  private void redirectMainActivity() {
    Log.d("ssk", " redirectMainActivity()");
    // Only finishes this activity. It starts no new activity.
    finish();
  }


}
