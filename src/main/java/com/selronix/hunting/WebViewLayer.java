/*
 * Pairs a view that is shown or hidden with the web view that loads its pages; for the main and
 * menu layers they are the same view. webview_setting gives every web view the activity uses,
 * window.open popups included, JavaScript, multiple windows, the bridge object named android, and
 * clients that route links, drive the loading screen and pass window open and close to the
 * activity. Showing, hiding, loads and reloads are all posted through the activity's UI-thread
 * helpers.
 */
package com.selronix.hunting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selronix.hunting.util.WebViewInterface;

import java.util.Arrays;
import java.util.List;

/**
 * 웹뷰 레이어 : 레이어(layout)를 보이고 숨기며, 그 안의 웹뷰에 페이지를 연결한다.
 */
public class WebViewLayer {
    public static final String WEB_HOST = "https://m.app-host.example"; // 상대경로("/...") 기준 주소
    public static final String JS_NAME = "android";                    // 페이지에서 부르는 브릿지 이름
    /**
     * Links to these hosts stay inside the app; other http links go to an external viewer.
     */
    public static final List<String> APP_HOSTS = Arrays.asList(Uri.parse(WEB_HOST).getHost(), Common.HOST, "m.app.example"); // 브릿지를 쓰는 앱 페이지의 호스트

    private final MainActivity activity;
    public final View layout;
    public final WebView webview;
    /**
     * Null makes load() do nothing.
     */
    private final String load_url; // load() 로 여는 레이어 기본 페이지

    public WebViewLayer(MainActivity activity, View layout, WebView webview, String load_url) {
        this.activity = activity;
        this.layout = layout;
        this.webview = webview;
        this.load_url = load_url;
        // Set up in the constructor, so the web view is ready before load() runs.
        webview_setting(activity, webview);
    }

    // 자바스크립트 사용, 앱 호스트로 가는 링크는 앱 안에서 (다른 사이트는 브릿지가 없는 기본 브라우저로), 브릿지 연결
    public static void webview_setting(final MainActivity activity, WebView webview) {
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        // The bridge is added to each page loaded in this web view, whatever its host.
        webview.addJavascriptInterface(new WebViewInterface(activity, webview), JS_NAME);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("http") || APP_HOSTS.contains(Uri.parse(url).getHost())) return false;
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The loading screen follows page loads only while web_loading_use_yn is 1.
                if (activity.web_loading_use_yn == 1) activity.APP_fun_loading_on();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (activity.web_loading_use_yn == 1) activity.APP_fun_loading_off();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the page is replaced with the error URL.
                view.loadUrl(Common.ERROR_404_URL);
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Always true: the activity creates the popup view and completes resultMsg.
                activity.win_popup_open(resultMsg);
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                activity.win_popup_close();
            }
        });
    }

    public void show() {
        activity.view_visible(layout, View.VISIBLE);
    }

    public void hide() {
        // Recorded before hiding so view_hide_to_exec can clear this web view's cache.
        activity.hide_webview = webview;
        activity.view_visible(layout, View.GONE);
    }

    public void reload() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webview.reload();
            }
        });
    }

    public void go_url(String url) {
        // Example: /APP/bottom.htm becomes WEB_HOST followed by /APP/bottom.htm; other URLs pass
        // unchanged, and a null url throws NullPointerException.
        if (url.startsWith("/")) {
            url = WEB_HOST + url;
        }
        activity.web_load(webview, url);
    }

    public void load() {
        if (load_url != null) go_url(load_url);
    }
}
