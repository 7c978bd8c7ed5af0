/*
 * Checks bridge calls that change what the user sees or keep data: toasts, the loading view, the
 * close dialog, finishing and restarting, orientation and system bars, saved values, the cache,
 * battery level, script hooks, and the login and chat pages. Each test calls the bridge as the
 * page would. It then checks the activity's views, its dialogs, the prefs, or the URL a webview
 * last loaded.
 */
package com.selronix.hunting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Toast;

import com.selronix.hunting.start.Start;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The page's feedback, screen, saved data and app calls. */
public class FeedbackTest extends AppTest {
    /**
     * The host under which the login and chat pages are expected.
     */
    static final String HOST = "https://m.app-host.example";

    @Test
    public void toast_is_long_for_0_and_short_otherwise() throws Exception {
        // Duration 0 gives LENGTH_LONG, and any other value, here 1, gives LENGTH_SHORT.
        bridge.APP_toast(0, "길게");
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        bridge.APP_toast(1, "짧게");
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        assertEquals("짧게", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loading_view_on_off_and_on_page_loads_only_when_used() throws Exception {
        bridge.APP_fun_loading_on();
        assertEquals(View.VISIBLE, main.loading_view.getVisibility());
        bridge.APP_fun_loading_off();
        assertEquals(View.GONE, main.loading_view.getVisibility());

        // The webview client's page callbacks toggle the loading view as well. After
        // APP_web_loading_use_yn(0), onPageStarted leaves it hidden.
        shadowOf(main.webview).getWebViewClient().onPageStarted(main.webview, Common.BASE_URL, null);
        assertEquals(View.VISIBLE, main.loading_view.getVisibility());
        shadowOf(main.webview).getWebViewClient().onPageFinished(main.webview, Common.BASE_URL);
        assertEquals(View.GONE, main.loading_view.getVisibility());

        bridge.APP_web_loading_use_yn(0);
        shadowOf(main.webview).getWebViewClient().onPageStarted(main.webview, Common.BASE_URL, null);
        assertEquals(View.GONE, main.loading_view.getVisibility());
    }

    @Test
    public void app_close_confirm_closes_the_app() throws Exception {
        bridge.app_close();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.msg_shutdown), shadowOf(dialog).getMessage());
        // Confirming the msg_shutdown dialog leaves main finishing once pending work has settled.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void app_close_cancel_keeps_the_app() throws Exception {
        // Cancelling dismisses the dialog and keeps main running.
        bridge.app_close();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Start.settle();
        assertFalse(main.isFinishing());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void dialog_single_shows_the_message() throws Exception {
        main.dialog_single("안내");
        assertEquals("안내", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void back_and_finish_close_the_page() throws Exception {
        // back and finish both finish the activity, and the second launch gives finish a fresh
        // main and bridge.
        bridge.back();
        assertTrue(main.isFinishing());
        Start.launch();
        Start.bridge().finish();
        assertTrue(Start.main().isFinishing());
    }

    @Test
    public void screen_orientation_and_system_bars() throws Exception {
        bridge.APP_screen_landscape();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        bridge.APP_screen_portrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        // Hiding sets both HIDE_NAVIGATION and FULLSCREEN, while showing leaves only
        // LAYOUT_STABLE. APP_finish after a hide restores that same LAYOUT_STABLE state.
        bridge.APP_sys_menu_hide();
        int hidden = main.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((hidden & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 && (hidden & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        bridge.APP_sys_menu_show();
        Start.settle();
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, main.getWindow().getDecorView().getSystemUiVisibility());
        bridge.APP_sys_menu_hide();
        bridge.APP_finish();
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, main.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void saved_data_comes_back_to_the_page_and_cache_del_clears_every_webview() throws Exception {
        // APP_data_save writes into the "pref" file, and APP_data_load passes the stored value to
        // the callback in quotes.
        bridge.APP_data_save("member_id", "kim");
        assertEquals("kim", main.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("member_id", null));
        bridge.APP_data_load("member_id", "loaded");
        assertEquals("javascript:loaded('kim')", url(main.webview));
        // A quote and a newline are each escaped with a backslash, so the saved text stays a
        // single JavaScript string.
        bridge.APP_data_save("memo", "it's\nok");
        bridge.APP_data_load("memo", "loaded");
        assertEquals("javascript:loaded('it\\'s\\nok')", url(main.webview));

        // The cache is cleared in every webview returned by layers(), not only in the main one.
        bridge.APP_cache_del();
        for (WebViewLayer layer : main.layers()) {
            assertTrue(shadowOf(layer.webview).wasClearCacheCalled());
        }
    }

    @Test
    public void power_more_sends_the_battery_level_to_the_named_webview() throws Exception {
        // APP_RIGHT_MENU selects webview_right, and the battery level arrives there as a quoted
        // string, here 80.
        bridge.APP_power_more("APP_RIGHT_MENU", "battery");
        Start.settle();
        assertEquals("javascript:battery('80')", url(main.webview_right));
    }

    @Test
    public void restart_starts_the_app_again_on_its_main_page() throws Exception {
        // Restart starts MainActivity again with FLAG_ACTIVITY_CLEAR_TASK set and finishes the
        // current activity.
        bridge.APP_restart();
        Intent intent = next_activity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void script_exec_runs_on_its_event() throws Exception {
        // The script is bound to the onPause event, so onResume leaves the page alone and onPause
        // runs paused().
        bridge.APP_script_exec("onPause", "paused()");
        main.onResume();
        assertEquals(Common.BASE_URL, url(main.webview));
        main.onPause();
        assertEquals("javascript:paused()", url(main.webview));
    }

    @Test
    public void logins_and_chat_open_their_pages() throws Exception {
        // APP_login loads the shop login page in the main webview. APP_outsite_login loads it in
        // the outsite webview and shows that layout, and APP_chat_load opens the room by its id in
        // webview_right1_page.
        bridge.APP_login();
        assertEquals(HOST + "/shop_login/", url(main.webview));
        bridge.APP_outsite_login();
        assertEquals(HOST + "/shop_login/", url(main.webview_outsite_page));
        assertEquals(View.VISIBLE, main.mOutsite_layout.getVisibility());
        bridge.APP_chat_load("9");
        assertEquals(HOST + "/APP/chat_room.htm?room_id=9", url(main.webview_right1_page));
    }
}
