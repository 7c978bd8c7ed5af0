package com.selronix.hunting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selronix.hunting.start.Start;

import org.junit.Test;

/** The start, the main page, the in-app pages, the menus and popups, the links out. */
public class MainScreenTest extends AppTest {
    static final String HOST = "https://m.app-host.example";

    @Test
    public void start_opens_the_main_page_with_the_bridge_on_every_webview() throws Exception {
        assertEquals(Common.BASE_URL, url(main.webview));
        assertEquals(HOST + "/APP/bottom_menu.htm", url(main.webview_bottom_menu));
        for (WebViewLayer layer : main.layers()) {
            assertNotNull(shadowOf(layer.webview).getJavascriptInterface(WebViewLayer.JS_NAME));
        }
        assertEquals(View.VISIBLE, main.intro_view.getVisibility());
        assertEquals(View.GONE, main.mRight1_layout.getVisibility());
    }

    @Test
    public void main_page_calls() throws Exception {
        bridge.gotoUrl("/shop/list.htm");
        assertEquals(HOST + "/shop/list.htm", url(main.webview));
        bridge.APP_main_url("https://shop.example/a.htm");
        assertEquals("https://shop.example/a.htm", url(main.webview));
        // Each of these three reload calls counts one reload on the main web view, hence the total
        // of 3 below.
        bridge.APP_main_reload();
        bridge.APP_reload();
        bridge.refresh();
        assertEquals(3, shadowOf(main.webview).getReloadInvocations());

        // Opening the bottom panel first shows that going home also hides it again; the same pair
        // is then repeated with gotoHome after leaving for /x.htm.
        bridge.APP_menu_bottom();
        bridge.APP_home();
        assertEquals(Common.BASE_URL, url(main.webview));
        assertEquals(View.GONE, main.webview_bottom.getVisibility());
        bridge.gotoUrl("/x.htm");
        bridge.APP_menu_bottom();
        bridge.gotoHome();
        assertEquals(Common.BASE_URL, url(main.webview));
        assertEquals(View.GONE, main.webview_bottom.getVisibility());

        bridge.APP_main_last_url_set("https://shop.example/last.htm");
        assertEquals("https://shop.example/last.htm", main.app_main_last_url);

        // The check is > 0 rather than an exact count because the main web view already has three
        // reloads from above.
        bridge.APP_page_all_reload();
        for (WebViewLayer layer : main.layers()) {
            assertTrue(shadowOf(layer.webview).getReloadInvocations() > 0);
        }
    }

    @Test
    public void resurrection_reloads_the_main_page_and_bottom_menu_and_registers_the_device() throws Exception {
        bridge.gotoUrl("/other.htm");
        bridge.navigationRefresh();
        // The prefs are cleared first so that the deviceuid read at the end can only have been
        // written by the resurrection path.
        main.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().clear().commit();
        bridge.resurrection();
        Start.report();
        assertEquals(Common.BASE_URL, url(main.webview));
        // The bottom panel is reloaded exactly once and ends on /APP/bottom.htm, not on the bottom
        // menu page.
        assertEquals(1, shadowOf(main.webview_bottom).getReloadInvocations());
        assertEquals(HOST + "/APP/bottom.htm", url(main.webview_bottom));
        assertEquals(Common.DEVICE_UUID, main.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("deviceuid", ""));
    }

    @Test
    public void inweb_url_opens_the_next_hidden_right_page_with_its_title() throws Exception {
        // Each APP_inweb_url takes the first right page not yet open: the notice lands on right1
        // with its title in that layout's page_title, and the item on right2.
        bridge.APP_inweb_url("공지", "/APP/notice.htm");
        bridge.APP_inweb_url("상품", "https://shop.example/item.htm");
        assertEquals(HOST + "/APP/notice.htm", url(main.webview_right1_page));
        assertEquals("공지", ((TextView) main.mRight1_layout.findViewById(R.id.page_title)).getText().toString());
        assertEquals("https://shop.example/item.htm", url(main.webview_right2_page));
        assertEquals(View.VISIBLE, main.mRight2_layout.getVisibility());
        // Calls p3 to p6 fill right3 to right6; p7 then finds all six open, so right6 now holds
        // /p7.
        for (int i = 3; i <= 7; i++) bridge.APP_inweb_url("p" + i, "/p" + i);
        assertEquals(HOST + "/p7", url(main.webview_right6_page)); // 모두 열려 있으면 right6 을 다시 쓴다

        bridge.APP_outweb_url("밖", "/out.htm");
        assertEquals(HOST + "/out.htm", url(main.webview_outsite_page));
        assertEquals(View.VISIBLE, main.mOutsite_layout.getVisibility());
    }

    @Test
    public void right_page_url_and_reload_and_push_log() throws Exception {
        bridge.APP_right3_url("/r3.htm");
        bridge.APP_right3_reload();
        assertEquals(HOST + "/r3.htm", url(main.webview_right3_page));
        assertEquals(1, shadowOf(main.webview_right3_page).getReloadInvocations());

        // push_log opens on right1 with app_version_code, app_version and deviceuid in the query;
        // only the prefix is compared because the device id follows it.
        bridge.push_log();
        assertTrue(url(main.webview_right1_page).startsWith(HOST + "/APP/push_log_list.htm?app_version_code=1&app_version=1.0&deviceuid="));
    }

    @Test
    public void get_window_name_tells_the_topmost_visible_layer() throws Exception {
        // The answer is loaded into the web view the first argument names, as a javascript: call
        // of the named function with the topmost visible layer's name; with nothing open that is
        // the main page.
        bridge.APP_get_window_name("APP", "win");
        Start.settle();
        assertEquals("javascript:win('APP')", url(main.webview));
        bridge.APP_inweb_url("a", "/a");
        bridge.APP_inweb_url("b", "/b");
        // With right1 and right2 open, right2 is topmost, so right1 is told APP_RIGHT2_PAGE.
        bridge.APP_get_window_name("APP_RIGHT1_PAGE", "win");
        Start.settle();
        assertEquals("javascript:win('APP_RIGHT2_PAGE')", url(main.webview_right1_page));
    }

    @Test
    public void submenu_hide_clears_that_webviews_cache_once() throws Exception {
        bridge.APP_inweb_url("a", "/a");
        bridge.APP_history_clear("APP_RIGHT1_PAGE");
        Start.settle();
        assertTrue(shadowOf(main.webview_right1_page).wasClearHistoryCalled());

        // The second argument 1 asks for a cache clear and chach_del_yn is expected to be 0
        // afterwards; with 0, as for the left menu below, the layer is hidden and its cache kept.
        bridge.APP_submenu_hide("APP_RIGHT1_PAGE", 1);
        assertEquals(View.GONE, main.mRight1_layout.getVisibility());
        assertTrue(shadowOf(main.webview_right1_page).wasClearCacheCalled());
        assertEquals(0, main.chach_del_yn);

        bridge.APP_menu_left();
        bridge.APP_submenu_hide("APP_LEFT_MENU", 0);
        assertEquals(View.GONE, main.webview_left.getVisibility());
        assertFalse(shadowOf(main.webview_left).wasClearCacheCalled());
    }

    @Test
    public void submenu_hide_all_hides_every_layer_and_closes_the_pages_window() throws Exception {
        bridge.APP_menu_right();
        bridge.APP_inweb_url("a", "/a");
        bridge.APP_popup_window("/pop.htm");
        // WebChromeClient.onCreateWindow expects a message whose obj is a WebViewTransport;
        // calling it here should fill win_popup.
        Message opened = Message.obtain(new android.os.Handler(), 0, main.webview.new WebViewTransport());
        shadowOf(main.webview).getWebChromeClient().onCreateWindow(main.webview, false, true, opened);
        assertNotNull(main.win_popup);

        bridge.APP_submenu_hide_all();
        for (WebViewLayer layer : main.layers()) {
            // The main page and bottom menu stay as they are; every other layout must be gone and
            // the opened window dropped.
            if (layer != main.var_webview_main && layer != main.var_webview_bottom_menu) assertEquals(View.GONE, layer.layout.getVisibility());
        }
        assertNull(main.win_popup);
    }

    @Test
    public void menus_popups_intro_and_top_menu() throws Exception {
        bridge.APP_menu_left();
        bridge.APP_menu_right();
        bridge.APP_menu_bottom();
        assertEquals(View.VISIBLE, main.webview_left.getVisibility());
        assertEquals(View.VISIBLE, main.webview_right.getVisibility());
        assertEquals(View.VISIBLE, main.webview_bottom.getVisibility());
        bridge.APP_left_reload();
        bridge.APP_right_reload();
        bridge.APP_bottom_reload();
        assertEquals(1, shadowOf(main.webview_left).getReloadInvocations());
        assertEquals(1, shadowOf(main.webview_right).getReloadInvocations());
        assertEquals(1, shadowOf(main.webview_bottom).getReloadInvocations());

        bridge.APP_bottom_menu_url("/menu2.htm");
        bridge.APP_bottom_menu_hide();
        assertEquals(HOST + "/menu2.htm", url(main.webview_bottom_menu));
        assertEquals(View.GONE, main.webview_bottom_menu.getVisibility());
        bridge.APP_bottom_menu_show();
        assertEquals(View.VISIBLE, main.webview_bottom_menu.getVisibility());

        bridge.APP_popup_window("/pop.htm");
        assertEquals("https://m.app.example/pop.htm", url(main.webview_popup));
        assertEquals(View.VISIBLE, main.webview_popup.getVisibility());
        bridge.APP_popup_close();
        assertEquals(View.GONE, main.webview_popup.getVisibility());

        bridge.APP_intro_close();
        assertEquals(View.GONE, main.intro_view.getVisibility());
        bridge.APP_top_menu_off();
        assertEquals(View.GONE, main.top_menu.getVisibility());
        bridge.APP_top_menu_reset();
        assertEquals(View.VISIBLE, main.top_menu.getVisibility());
    }

    @Test
    public void links_out_start_a_view_intent() throws Exception {
        bridge.APP_default_browser("/event.htm");
        assertEquals("https://m.app.example/event.htm", next_activity().getDataString());
        bridge.APP_minishop_admin("s1");
        assertEquals("https://m.app.example/API/openmarket/admin_login.php?sess_id=s1", next_activity().getDataString());
        bridge.approval_exec("kcp", "77", "pay.example");
        Intent intent = next_activity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://pay.example/credite_card/APP_approval_step2.php?solution_type=kcp&tmp_jumun_idx=77&tmp_app_idx=77", intent.getDataString());
    }

    @Test
    public void links_stay_in_the_app_only_on_its_hosts() throws Exception {
        WebViewClient client = shadowOf(main.webview_right1_page).getWebViewClient();
        // false keeps the link in the web view, for HOST and Common.BASE_URL alike; another host
        // returns true and is handed out as an intent carrying that URL.
        assertFalse(client.shouldOverrideUrlLoading(main.webview_right1_page, HOST + "/APP/notice.htm"));
        assertFalse(client.shouldOverrideUrlLoading(main.webview_right1_page, Common.BASE_URL + "/item.htm"));
        assertTrue(client.shouldOverrideUrlLoading(main.webview_right1_page, "https://news.example/a.htm"));
        assertEquals("https://news.example/a.htm", next_activity().getDataString()); // 기본 브라우저로
    }

    @Test
    public void a_page_that_fails_to_load_shows_the_error_page() throws Exception {
        WebView page = main.webview_right1_page;
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; this four-argument callback receives the failing
        // URL, and the page is expected to switch to Common.ERROR_404_URL.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host lookup", HOST + "/gone.htm");
        assertEquals(Common.ERROR_404_URL, url(page));
    }
}
