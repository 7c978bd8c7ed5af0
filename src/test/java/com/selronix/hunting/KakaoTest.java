/*
 * Checks Kakao login started by the page's APP_kakao_login. With a signed-in session, the signup
 * screen sends the profile to the shop's login_ok page, closes the session and returns to main.
 * Without a session the login screen waits, and a service error ends on main with a toast. Tests
 * sign in by handing Session a MeV2Response, and the After hook closes the session and resets
 * serviceErrorCode so each test starts signed out.
 */
package com.selronix.hunting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.kakao.auth.Session;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.usermgmt.response.model.Gender;
import com.kakao.usermgmt.response.model.UserAccount;
import com.selronix.hunting.kakao.sdk.sample.common.SampleLoginActivity;
import com.selronix.hunting.kakao.sdk.sample.common.SampleSignupActivity;
import com.selronix.hunting.start.Start;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Kakao login through SampleLoginActivity and SampleSignupActivity. */
public class KakaoTest extends AppTest {

    @After
    public void sign_out() {
        Session.getCurrentSession().close();
        UserManagement.serviceErrorCode = 0;
    }

    /**
     * Signs in as user 1234 with e-mail, phone, birthday and the given gender.
     */
    static void sign_in(Gender gender) {
        Session.signIn(new MeV2Response(1234L, "길동", "https://img.example/p.png",
                new UserAccount("hong@example.com", "01012345678", gender, "0101", "1990")));
    }

    @Test
    public void signed_in_profile_logs_in_to_the_shop_and_logs_out() throws Exception {
        sign_in(Gender.MALE);
        bridge.APP_kakao_login();
        String report = Start.report();
        assertTrue(report, report.contains("activity started: .kakao.sdk.sample.common.SampleSignupActivity"));
        // The profile arrives as query parameters. Image and nickname are URL-encoded, e-mail and
        // phone are Base64 and then URL-encoded, gender is lower case, and the birthday is split
        // into month-day and year.
        assertEquals("https://m.app-host.example/shop_login/login_ok.php?my_device_uid=" + Common.DEVICE_UUID
                + "&login_mode=kakao_app&kakao_id=1234&kakao_img_url=https%3A%2F%2Fimg.example%2Fp.png&kakao_nickname=%EA%B8%B8%EB%8F%99"
                + "&kakao_email_b64=aG9uZ0BleGFtcGxlLmNvbQ%3D%3D&kakao_hp_b64=MDEwMTIzNDU2Nzg%3D"
                + "&gender=male&birthday_md=0101&birthday_y=1990", url(main.webview));
        // The session is closed again once the profile has been sent.
        assertFalse(Session.getCurrentSession().isOpened());
        assertEquals(View.GONE, main.intro_view.getVisibility()); // APP_intro_open : 열린 인트로를 닫는다
        assertEquals(main, Start.top()); // 로그인, 가입 화면은 닫혔다

        // A nickname holding &kakao_id=9 is encoded whole, so it stays inside kakao_nickname. A
        // missing e-mail and phone and a female gender still produce the URL.
        Session.signIn(new MeV2Response(1234L, "길동&kakao_id=9", null, new UserAccount(null, null, Gender.FEMALE, "0101", "1990")));
        bridge.APP_kakao_login();
        Start.report();
        assertTrue(url(main.webview).contains("&kakao_nickname=%EA%B8%B8%EB%8F%99%26kakao_id%3D9&gender=female&")); // 값 안의 구분자도 값으로
    }

    @Test
    public void without_an_account_the_login_screen_waits_for_the_sign_in() throws Exception {
        // Without a session, SampleLoginActivity stays open on top and the page keeps BASE_URL.
        // Signing in while it waits then completes the login as in the test above.
        bridge.APP_kakao_login();
        Start.report();
        Activity login = Start.top();
        assertEquals(SampleLoginActivity.class, login.getClass());
        assertFalse(login.isFinishing());
        assertEquals(Common.BASE_URL, url(main.webview));

        sign_in(Gender.MALE); // 기다리는 로그인 화면에서 로그인한다
        Start.report();
        assertTrue(url(main.webview).startsWith("https://m.app-host.example/shop_login/login_ok.php?"));
        assertEquals(View.GONE, main.intro_view.getVisibility());
        assertEquals(main, Start.top());
    }

    @Test
    public void profile_request_with_a_closed_session_goes_back_to_login() throws Exception {
        // Opening the signup screen with no open session finishes it at once and starts
        // SampleLoginActivity.
        SampleSignupActivity signup = Robolectric.buildActivity(SampleSignupActivity.class).setup().get();
        assertTrue(signup.isFinishing());
        Intent next = next_activity();
        assertEquals(SampleLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void service_unavailable_says_so_and_finishes() throws Exception {
        sign_in(Gender.MALE);
        // With serviceErrorCode set to -777, the service-unavailable toast shows, main is back on
        // top and no page is loaded.
        UserManagement.serviceErrorCode = -777;
        bridge.APP_kakao_login();
        Start.report();
        assertEquals(main.getString(R.string.error_message_for_service_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(main, Start.top());
        assertEquals(Common.BASE_URL, url(main.webview));
    }
}
