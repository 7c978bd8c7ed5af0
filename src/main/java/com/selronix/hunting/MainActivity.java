/*
 * Hosts a stack of web views as layers and gives their pages native features: device data, stored
 * values, dialogs, beacons, location, contacts, barcode and card-payment apps, printing and in-app
 * billing. onCreate builds a WebViewLayer for each web view and loads each layer's start page. It
 * then posts device details to a server, and a good reply saves beacon settings and starts a
 * beacon service. View changes and page loads go through runOnUiThread helpers such as
 * view_visible and web_load, so these methods can be called from the bridge thread. Results reach
 * pages as javascript: URLs, and callback names for child activities are stored in fields before
 * the activity starts and read in onActivityResult.
 */
package com.selronix.hunting;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.print.PrintManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.minew.beacon.BeaconValueIndex;
import com.minew.beacon.MinewBeacon;
import com.minew.beacon.MinewBeaconManager;
import com.minew.beacon.MinewBeaconManagerListener;
import com.selronix.hunting.kakao.sdk.sample.common.SampleLoginActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Other components can reach the live instance through the static mContext, which is set in
 * onCreate and cleared in onDestroy.
 */
public class MainActivity extends Activity {

    /**
     * Cleared only by the instance it points to, so a newer instance that has already replaced it
     * keeps its value.
     */
    public static Context mContext;
    public static int _noti_seq = 0;           // 푸시 알림 번호
    public static WebView select_webview;      // 자바스크립트를 보낼 웹뷰

    /**
     * Request codes told apart in onActivityResult; each must stay distinct.
     */
    public static final int REQUEST_TEL_SEARCH = 3001;
    public static final int REQUEST_BARCODE_SCAN = 3002;
    public static final int REQUEST_KSCIC = 3003;
    public static final String KSCIC_ACTION = "ks.kscic.intent.action.APPROVAL"; // 카드 결제 앱
    /**
     * Beacon search gives up after this many milliseconds: search_fail is posted with this delay
     * and removed on a match.
     */
    public static final long BEACON_SEARCH_MS = 5000L;                            // 비콘 검색 시간

    public PackageInfo mpackageinfo;
    /**
     * 0 or 1, read from preferences in onCreate and toggled by APP_beacon_admin; 1 selects the
     * ranging service in beacon_service_start.
     */
    public int admin_device_yn = 0;            // 관리자용 디바이스 여부
    /**
     * Start page of the main layer and the target of APP_home.
     */
    public String app_main_url = Common.BASE_URL;
    public String app_main_last_url = "";
    /**
     * Read and reset to 0 by view_hide_to_exec, so a setting of 1 clears the cache of one hidden
     * web view at most.
     */
    public int chach_del_yn = 0;               // 1 이면 레이어를 닫을때 그 웹뷰의 캐시 삭제
    /**
     * Checked by each layer's WebViewClient on page start and finish.
     */
    public int web_loading_use_yn = 1;         // 1 이면 페이지 로딩중 로딩 화면 표시
    public MediaPlayer mediaPlayer;            // 배경음

    public WebView webview, webview_bottom, webview_left, webview_right;
    public WebView webview_right1_page, webview_right2_page, webview_right3_page, webview_right4_page, webview_right5_page, webview_right6_page;
    public WebView webview_outsite_page, webview_bottom_menu, webview_popup;
    public View mRight1_layout, mRight2_layout, mRight3_layout, mRight4_layout, mRight5_layout, mRight6_layout, mOutsite_layout;
    public WebViewLayer var_webview_main, var_webview_bottom, var_webview_left, var_webview_right;
    public WebViewLayer var_webview_right1_page, var_webview_right2_page, var_webview_right3_page, var_webview_right4_page, var_webview_right5_page, var_webview_right6_page;
    public WebViewLayer var_webview_outsite_page, var_webview_bottom_menu, var_webview_popup;

    /**
     * Set by WebViewLayer.hide and read by view_hide_to_exec.
     */
    WebView hide_webview;    // 마지막으로 숨긴 레이어의 웹뷰
    /**
     * One at a time: win_popup_open closes any earlier one first.
     */
    WebView win_popup;       // 페이지가 연 창 (window.open)
    WebView print_webview;   // 인쇄할 내용
    ViewGroup main_layout;
    View intro_view, top_menu, loading_view;
    /**
     * One script per event name; a later APP_script_exec with the same name replaces the earlier
     * script.
     */
    HashMap<String, String> script_exec_list = new HashMap<String, String>(); // 이벤트 이름 -> 실행할 자바스크립트
    /**
     * Callback names saved when a child activity starts and read when its result comes back; a
     * second request of the same kind before the first returns overwrites them.
     */
    String tel_callback, tel_fn_name, barcode_callback, barcode_fn_name, kscic_fn_success, kscic_fn_fail;
    BillingClient billing_client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ssk", "MainActivity onCreate()");
        mContext = this;
        // Called before the Common device fields are read at the end of onCreate.
        Common.setInfo(this);
        try {
            // Stays null if the package lookup fails.
            mpackageinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Restores the admin flag so beacon_service_start picks the same service as before a
        // restart.
        admin_device_yn = getSharedPreferences("pref", MODE_PRIVATE).getInt("admin_device_yn", 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only on Android 6.0 and later, where these are runtime permissions; the request is
            // asynchronous and onCreate carries on without waiting for the answer.
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_main);
        main_layout = findViewById(R.id.main_layout);
        intro_view = findViewById(R.id.intro);
        top_menu = findViewById(R.id.top_menu);
        loading_view = findViewById(R.id.loading);

        webview = findViewById(R.id.webview);
        // The main and menu layers pass the web view as their own layout, so show and hide toggle
        // the web view directly.
        var_webview_main = new WebViewLayer(this, webview, webview, app_main_url);
        webview_bottom = findViewById(R.id.webview_bottom);
        var_webview_bottom = new WebViewLayer(this, webview_bottom, webview_bottom, "/APP/bottom.htm");
        webview_left = findViewById(R.id.webview_left);
        var_webview_left = new WebViewLayer(this, webview_left, webview_left, "/APP/left_menu.htm");
        webview_right = findViewById(R.id.webview_right);
        var_webview_right = new WebViewLayer(this, webview_right, webview_right, "/APP/right_menu.htm");
        webview_bottom_menu = findViewById(R.id.webview_bottom_menu);
        var_webview_bottom_menu = new WebViewLayer(this, webview_bottom_menu, webview_bottom_menu, "/APP/bottom_menu.htm");
        webview_popup = findViewById(R.id.webview_popup);
        // No start page: the popup layer shows only what is later opened through go_url.
        var_webview_popup = new WebViewLayer(this, webview_popup, webview_popup, null);

        // page_layer finds page_webview inside each page layout; the layout and web view are also
        // copied into the public fields.
        var_webview_right1_page = page_layer(R.id.right1_layout);
        mRight1_layout = var_webview_right1_page.layout;
        webview_right1_page = var_webview_right1_page.webview;
        var_webview_right2_page = page_layer(R.id.right2_layout);
        mRight2_layout = var_webview_right2_page.layout;
        webview_right2_page = var_webview_right2_page.webview;
        var_webview_right3_page = page_layer(R.id.right3_layout);
        mRight3_layout = var_webview_right3_page.layout;
        webview_right3_page = var_webview_right3_page.webview;
        var_webview_right4_page = page_layer(R.id.right4_layout);
        mRight4_layout = var_webview_right4_page.layout;
        webview_right4_page = var_webview_right4_page.webview;
        var_webview_right5_page = page_layer(R.id.right5_layout);
        mRight5_layout = var_webview_right5_page.layout;
        webview_right5_page = var_webview_right5_page.webview;
        var_webview_right6_page = page_layer(R.id.right6_layout);
        mRight6_layout = var_webview_right6_page.layout;
        webview_right6_page = var_webview_right6_page.webview;
        var_webview_outsite_page = page_layer(R.id.outsite_layout);
        mOutsite_layout = var_webview_outsite_page.layout;
        webview_outsite_page = var_webview_outsite_page.webview;

        // Each layer with a start page loads it now; the six right pages, the outsite page and the
        // popup have none and stay empty until opened.
        for (WebViewLayer layer : layers()) {
            layer.load();
        }

        // 앱이 실행중이 아닐때 푸시 팝업에서 넘어온 링크는 인앱 페이지로 연다
        String push_link_url = getIntent().getStringExtra("push_link_url");
        // Extras from the launching intent; if push_title is missing, the page title text is set
        // to null.
        if (push_link_url != null) {
            APP_inweb_url(getIntent().getStringExtra("push_title"), push_link_url);
        }

        // 장비 정보를 서버에 전송한다.
        sendDeviceInfomationToServer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the script registered for onResume through APP_script_exec, if there is one.
        script_exec_run("onResume");
    }

    @Override
    protected void onPause() {
        // Runs any script registered for onPause before the superclass call.
        script_exec_run("onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mContext == this) mContext = null;
        super.onDestroy();
    }

    /**
     * The whole page layout is what shows and hides, while pages load in the page_webview inside
     * it; the layer has no start page.
     */
    WebViewLayer page_layer(int layout_id) {
        View layout = findViewById(layout_id);
        return new WebViewLayer(this, layout, layout.findViewById(R.id.page_webview), null);
    }

    /**
     * Built fresh on each call from the thirteen fields in a fixed order, and used for loading,
     * reloading and cache clearing; a new layer must be added here to take part.
     */
    WebViewLayer[] layers() {
        return new WebViewLayer[]{var_webview_main, var_webview_bottom, var_webview_left, var_webview_right,
                var_webview_right1_page, var_webview_right2_page, var_webview_right3_page, var_webview_right4_page, var_webview_right5_page, var_webview_right6_page,
                var_webview_outsite_page, var_webview_bottom_menu, var_webview_popup};
    }

    // 화면 변경은 UI 스레드에서 (브릿지 호출은 JavaBridge 스레드에서 온다)
    void view_visible(final View view, final int visibility) {
        // view and visibility are final so the Runnable can capture them; when called off the UI
        // thread the change happens later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        });
    }

    // 자바스크립트 문자열 ('...') 로 : 값 안의 \, ', 줄바꿈은 이스케이프, javascript: 주소에서 풀리는 % 는 %25 로
    static String js_str(String value) {
        // Example: it's 5% followed by a newline becomes 'it\'s 5%25\n'; backslashes are escaped
        // first so the ones added later are not doubled, and null becomes 'null'.
        return "'" + String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25") + "'";
    }

    /**
     * Every script and page load in this class goes through here so that loadUrl runs on the UI
     * thread.
     */
    void web_load(final WebView view, final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(url);
            }
        });
    }

    public void APP_gotoUrl(String url) {
        // A path starting with / is resolved against WebViewLayer.WEB_HOST by go_url.
        var_webview_main.go_url(url);
    }

    public void APP_reload() {
        var_webview_main.reload();
    }

    public void APP_home() {
        // Also hides the bottom layer, which stays hidden until something shows it again.
        var_webview_main.go_url(app_main_url);
        var_webview_bottom.hide();
    }

    public void APP_page_all_reload() {
        // Reloads all thirteen layers, including ones that have never loaded a page.
        for (WebViewLayer layer : layers()) {
            layer.reload();
        }
    }

    // 숨겨진 다음 오른쪽 페이지 레이어 (right1 부터 right6 까지)에 연다
    public void APP_inweb_url(String title, String url) {
        // Order matters: the first page whose layout is not VISIBLE, whether GONE or INVISIBLE, is
        // reused.
        WebViewLayer[] pages = {var_webview_right1_page, var_webview_right2_page, var_webview_right3_page, var_webview_right4_page, var_webview_right5_page, var_webview_right6_page};
        // Fallback when all six are visible: the sixth page's content is replaced. Example: right1
        // and right2 visible, right3 gone, so right3 opens.
        WebViewLayer page = pages[pages.length - 1];
        for (WebViewLayer layer : pages) {
            if (layer.layout.getVisibility() != View.VISIBLE) {
                page = layer;
                break;
            }
        }
        page_open(page, title, url);
    }

    public void APP_outweb_url(String title, String url) {
        page_open(var_webview_outsite_page, title, url);
    }

    /**
     * Title, load and show are each posted through runOnUiThread, so they run on the UI thread in
     * this order whichever thread calls.
     */
    void page_open(final WebViewLayer page, final String title, String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) page.layout.findViewById(R.id.page_title)).setText(title);
            }
        });
        page.go_url(url);
        page.show();
    }

    public void APP_login() {
        // Opens the login path in the main layer; APP_outsite_login opens the same path in the
        // outsite page layer.
        var_webview_main.go_url("/shop_login/");
    }

    public void APP_outsite_login() {
        page_open(var_webview_outsite_page, "로그인", "/shop_login/");
    }

    public void APP_chat_load(String room_id) {
        // room_id is appended to the query as given, without URL encoding.
        APP_inweb_url("채팅", "/APP/chat_room.htm?room_id=" + room_id);
    }

    public void APP_popup_close() {
        var_webview_popup.hide();
    }

    // 페이지가 연 창 (window.open)
    void win_popup_open(final Message resultMsg) {
        // Close and open are both posted to the UI thread in this order, so the old window is
        // removed before the new one is added.
        win_popup_close();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The new view gets the same settings, bridge and clients as the layers, so it can
                // itself open further windows through onCreateWindow.
                win_popup = new WebView(MainActivity.this);
                WebViewLayer.webview_setting(MainActivity.this, win_popup);
                main_layout.addView(win_popup);
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(win_popup);
                resultMsg.sendToTarget();
            }
        });
    }

    public void win_popup_close() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check lets repeated closes, from win_popup_open and from onCloseWindow,
                // do nothing once the window is gone.
                if (win_popup != null) {
                    main_layout.removeView(win_popup);
                    win_popup.destroy();
                    win_popup = null;
                }
            }
        });
    }

    // 레이어를 숨긴 뒤 실행 : chach_del_yn 이면 숨긴 웹뷰의 캐시를 한번 삭제
    public void view_hide_to_exec() {
        // Needs both the flag and a web view recorded by hide(); the reference is copied to a
        // final local because hide_webview may change before the Runnable runs.
        if (chach_del_yn == 1 && hide_webview != null) {
            final WebView cache_webview = hide_webview;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cache_webview.clearCache(true);
                }
            });
        }
        // Reset even when nothing was cleared, so the flag applies to one hide at most.
        chach_del_yn = 0;
    }

    public void APP_intro_close() {
        // GONE rather than INVISIBLE, so the intro no longer takes layout space.
        view_visible(intro_view, View.GONE);
    }

    // 인트로가 열려 있으면 닫는다
    public void APP_intro_open() {
        APP_intro_close();
    }

    public void APP_top_menu_off() {
        view_visible(top_menu, View.GONE);
    }

    public void APP_top_menu_reset() {
        view_visible(top_menu, View.VISIBLE);
    }

    public void APP_fun_loading_on() {
        view_visible(loading_view, View.VISIBLE);
    }

    public void APP_fun_loading_off() {
        view_visible(loading_view, View.GONE);
    }

    public void dialog_single(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The confirm button has no listener, so it only dismisses the dialog.
                new AlertDialog.Builder(MainActivity.this).setMessage(msg).setPositiveButton(R.string.word_confirm, null).show();
            }
        });
    }

    // ok_mode "Shutdown" : 확인을 누르면 앱 종료, ok_fn / cancel_fn : 버튼을 누르면 메인 페이지에서 실행할 자바스크립트
    public void dialog_dual(final String msg, final String btnTxt_ok, final String btnTxt_cancel, final String ok_mode, final String ok_fn, final String cancel_fn) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MainActivity.this).setMessage(msg)
                        .setPositiveButton(btnTxt_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Shutdown takes precedence and ok_fn is ignored in that case;
                                // both scripts run in the main web view, not in the one that
                                // asked.
                                if ("Shutdown".equals(ok_mode)) finish();
                                else if (ok_fn != null) web_load(webview, "javascript:" + ok_fn);
                            }
                        })
                        .setNegativeButton(btnTxt_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (cancel_fn != null) web_load(webview, "javascript:" + cancel_fn);
                            }
                        }).show();
            }
        });
    }

    public void APP_screen_portrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void APP_screen_landscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /* 화면 네비게이션 키 숨기게 */
    public void APP_sys_menu_hide() {
        // Sticky immersive mode: the bars come back briefly on a swipe and then hide again.
        sys_menu(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /* 화면 네비게이션 키 보이게 */
    public void APP_sys_menu_show() {
        // Replaces the hiding flags with LAYOUT_STABLE alone, which brings the bars back.
        sys_menu(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    void sys_menu(final int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The relayout follows the flag change so views fit the new screen area.
                getWindow().getDecorView().setSystemUiVisibility(visibility);
                view_resize();
            }
        });
    }

    // 시스템 바가 바뀐 화면 크기에 맞춰 다시 배치
    public void view_resize() {
        main_layout.requestLayout();
    }

    public void APP_data_save(String data_name, String data_value) {
        // commit writes at once and blocks until saved; names share the pref file with keys such
        // as admin_device_yn and the beacon settings, so a matching name overwrites them.
        getSharedPreferences("pref", MODE_PRIVATE).edit().putString(data_name, data_value).commit();
    }

    public void APP_data_load(String data_name, String fn_name) {
        // A missing name gives an empty string, quoted with js_str. Example: fn_name cb with
        // stored value a'b gives javascript:cb('a\'b').
        String data_value = getSharedPreferences("pref", MODE_PRIVATE).getString(data_name, "");
        web_load(webview, "javascript:" + fn_name + "(" + js_str(data_value) + ")");
    }

    public void APP_cache_del() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (WebViewLayer layer : layers()) {
                    // Clears each layer's cache, disk files included (true); win_popup and
                    // print_webview are not in layers() and are left as they are.
                    layer.webview.clearCache(true);
                }
            }
        });
    }

    public void APP_restart() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK drops this task's activities and starts a fresh MainActivity,
        // which runs onCreate again, device post included.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    // event_name 의 이벤트 (onResume, onPause) 가 일어나면 메인 페이지에서 exec_fn 실행
    public void APP_script_exec(String event_name, String exec_fn) {
        // script_exec_run looks up only onResume and onPause, so scripts stored under other names
        // are never run.
        script_exec_list.put(event_name, exec_fn);
    }

    void script_exec_run(String event_name) {
        String exec_fn = script_exec_list.get(event_name);
        if (exec_fn != null) web_load(webview, "javascript:" + exec_fn);
    }

    public void APP_kakao_login() {
        startActivity(new Intent(this, SampleLoginActivity.class));
    }

    public void playVideo(String url) {
        startActivity(new Intent(this, ExoVideoPlayerActivity.class).putExtra("mov_url", url));
    }

    // Downloads/hunting/fileName 으로 받는다 (APP_sound_on 이 저장된 파일을 쓰는 곳)
    public void APP_download(String url, String fileName, int forceDownload) {
        // Example: fileName bgm.mp3 gives <external storage>/Download/hunting/bgm.mp3.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/hunting/" + fileName);
        if (file.exists()) {
            // An existing file is kept unless forceDownload is 1; in that case it is deleted first
            // so the download can write the same name.
            if (forceDownload != 1) {
                Log.d("ssk", "APP_download() 이미 저장된 파일 " + file);
                return;
            }
            file.delete();
        }
        // Creates the hunting folder before the download manager writes into it.
        file.getParentFile().mkdirs();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(file));
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
    }

    public boolean checkNetwork() {
        // True for a connected active network of any type; false when there is none.
        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /*
     * 장비 정보를 서버에 보내고, 받은 비콘 환경설정을 저장한 뒤 비콘 서비스를 시작한다.
     */
    public void sendDeviceInfomationToServer() {
        Log.d("ssk", "sendDeviceInfomationToServer()");
        // Every field comes from Common; deviceuid and the package name are saved to preferences
        // again on success.
        RequestParams params = new RequestParams();
        params.put("deviceuid", Common.DEVICE_UUID);
        params.put("package_name", Common.ID_DeviceRegistered);
        params.put("device_id", Common.DEVICE_ID_NUM);
        params.put("os", Common.OS);
        params.put("device_name", Common.DEVICE_NAME);
        params.put("device_model", Common.DEVICE_MODEL);
        params.put("device_version", Common.DEVICE_VERSION);
        params.put("app_version", Common.APP_VERSION);
        params.put("phone_number", Common.PHONE_NUMBER);

        // Asynchronous: onCreate returns before the reply, and the handler runs when the server
        // answers.
        new AsyncHttpClient().post("https://m.beacon-host.example/APP/setup_load_json.htm", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded with the platform default charset.
                    JSONObject jo = new JSONObject(new String(responseBody));
                    // Anything but OK stops here with nothing saved and no beacon start.
                    if (!jo.getString("result_code").equals("OK")) {
                        Log.e("ssk", "sendDeviceInfomationToServer() " + jo.getString("result_msg"));
                        return;
                    }
                    // All values are staged in one editor; a reply missing any field throws
                    // JSONException before commit, so none of them are saved.
                    SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
                    editor.putString("deviceuid", Common.DEVICE_UUID);
                    editor.putString("package_name", Common.ID_DeviceRegistered);
                    editor.putString("beacon_uuid", jo.getString("beacon_uuid"));
                    editor.putString("beacon_all_list", jo.getString("beacon_all_list"));
                    editor.putInt("beacon_reset_s", jo.getInt("beacon_reset_s"));
                    editor.putInt("beacon_interval_s", jo.getInt("beacon_interval_s"));
                    editor.putInt("beacon_sum_yn", jo.getInt("beacon_sum_yn"));
                    editor.putInt("mScanDuration", jo.getInt("beacon_ScanDuration"));
                    editor.putInt("mSleepDuration", jo.getInt("beacon_SleepDuration"));
                    editor.putInt("mRegionExpirationTime", jo.getInt("beacon_RegionExpirationTime"));
                    editor.commit();
                    // Runs only after commit, so the service starts with the new settings stored.
                    beacon_service_start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure is only logged with no retry, and no beacon service is started from this
                // call.
                Log.e("ssk", "sendDeviceInfomationToServer() 실패 " + error);
            }
        });
    }

    // 비콘 서비스 (관리자 디바이스는 Ranging) 를 다시 시작
    void beacon_service_start() {
        // Both services are stopped first so only the one chosen by admin_device_yn runs: 1 starts
        // ranging, 0 starts monitoring.
        stopService(new Intent(this, RecoBackgroundMonitoringService.class));
        stopService(new Intent(this, RecoBackgroundRangingService.class));
        startService(new Intent(this, admin_device_yn == 1 ? RecoBackgroundRangingService.class : RecoBackgroundMonitoringService.class));
    }

    public void APP_beacon_admin() {
        // Flips 0 to 1 and 1 to 0, saves the flag and restarts the beacon service to match.
        admin_device_yn = (admin_device_yn == 1) ? 0 : 1;
        getSharedPreferences("pref", MODE_PRIVATE).edit().putInt("admin_device_yn", admin_device_yn).commit();
        beacon_service_start();
    }

    /*
     * 주위 비콘을 찾아 fn_beacon_all_list 에 있는 가장 가까운 비콘을 javascript_true_name 으로, 없으면 javascript_false_name 실행
     * fn_beacon_mode 1 : uuid,major  0 : uuid,major,minor
     */
    public void APP_beacon_search(final String fn_beacon_mode, final String fn_beacon_all_list, final String javascript_true_name, final String javascript_false_name, final WebView search_webview) {
        // A shared manager instance: a new search replaces the listener of any search still
        // running.
        final MinewBeaconManager minew_manager = MinewBeaconManager.getInstance(this);
        final Handler search_handler = new Handler(getMainLooper());
        // Timeout path: stops scanning and calls the false function with no arguments.
        final Runnable search_fail = new Runnable() {
            @Override
            public void run() {
                minew_manager.stopScan();
                web_load(search_webview, "javascript:" + javascript_false_name + "()");
            }
        };
        // The list is normalized to upper case without hyphens to match the keys built below;
        // entries must be colon-delimited, e.g. :ABCD,12: in mode 1.
        final String beacon_all_list = fn_beacon_all_list.replace("-", "").toUpperCase();
        minew_manager.setDeviceManagerDelegateListener(new MinewBeaconManagerListener() {
            @Override
            public void onRangeBeacons(List<MinewBeacon> beacons) {
                // Strongest signal first, so the nearest listed beacon wins.
                Collections.sort(beacons, new UserRssi()); // RSSI 가 큰 순
                for (MinewBeacon beacon : beacons) {
                    String uuid = beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_UUID).getStringValue();
                    int major = beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Major).getIntValue();
                    int minor = beacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Minor).getIntValue();
                    // Example: uuid ab-cd, major 12, minor 3 gives :ABCD,12: in mode 1 and
                    // :ABCD,12,3: for any other mode.
                    String search_key = ":" + uuid.replace("-", "").toUpperCase() + "," + major + (fn_beacon_mode.equals("1") ? "" : "," + minor) + ":";
                    if (beacon_all_list.contains(search_key)) {
                        // On a match the timeout is cancelled first, then scanning stops and the
                        // true function gets uuid, major and minor as strings, with the uuid in
                        // its original hyphenated form.
                        search_handler.removeCallbacks(search_fail);
                        minew_manager.stopScan();
                        web_load(search_webview, "javascript:" + javascript_true_name + "('" + uuid + "','" + major + "','" + minor + "')");
                        return;
                    }
                }
            }
        });
        minew_manager.startScan();
        // The timeout is armed after scanning starts; the listener may be called many times before
        // it fires.
        search_handler.postDelayed(search_fail, BEACON_SEARCH_MS);
    }

    public void APP_get_device_info(String callback, String show_content) {
        // Seven quoted values in fixed order: uuid, device id number, model, name, OS version, app
        // version and phone number.
        String info = "'" + Common.DEVICE_UUID + "','" + Common.DEVICE_ID_NUM + "','" + Common.DEVICE_MODEL + "','" + Common.DEVICE_NAME
                + "','" + Common.DEVICE_VERSION + "','" + Common.APP_VERSION + "','" + Common.PHONE_NUMBER + "'";
        web_load(webview, "javascript:" + callback + "(" + info + ")");
        // Only the string 1 also shows the same text in a dialog.
        if ("1".equals(show_content)) dialog_single(info);
    }

    public void APP_my_gps_search(String gps_success, String gps_fail, String callback) {
        LocationManager location_manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = null;
        try {
            // Tries the last GPS fix, then the network provider's; only cached fixes are used and
            // no new location request is made.
            location = location_manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) location = location_manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) { // 위치 권한이 없으면 실패로
            e.printStackTrace();
        }
        // No fix, or a missing permission caught above, leads to gps_fail with no arguments.
        if (location == null) web_load(webview, "javascript:" + gps_fail + "()");
        else web_load(webview, "javascript:" + gps_success + "('" + location.getLatitude() + "','" + location.getLongitude() + "')");
    }

    // 연락처에서 고른 이름, 번호를 callback(fn_name, 이름, 번호) 으로 보낸다
    public void APP_tel_search(String callback, String fn_name) {
        // Stored for onActivityResult; the picker returns the URI of a phone row.
        tel_callback = callback;
        tel_fn_name = fn_name;
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), REQUEST_TEL_SEARCH);
    }

    // 바코드 앱이 읽은 값을 callback(fn_name, 값) 으로 보낸다 (mode 1 : QR 코드, 그 외 : 상품 바코드)
    public void APP_barcode_scan(String callback, String fn_name, int mode) {
        barcode_callback = callback;
        barcode_fn_name = fn_name;
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        // Mode 1 scans QR codes; any other value scans product barcodes.
        intent.putExtra("SCAN_MODE", mode == 1 ? "QR_CODE_MODE" : "PRODUCT_MODE");
        startActivityForResult(intent, REQUEST_BARCODE_SCAN);
    }

    public void APP_kscic_load(String type, String order_id, String amount
            , int winactivity, int orientation_sel, String quota, String fn_success, String fn_fail, String taxfree, String cardcodes
            , String echecklist, String hallemail, String zerofeekscic) {
        // Both names are kept for onActivityResult, which calls one of them for every payment
        // result, cancel included.
        kscic_fn_success = fn_success;
        kscic_fn_fail = fn_fail;
        Intent intent = new Intent(KSCIC_ACTION);
        intent.putExtra("type", type).putExtra("order_id", order_id).putExtra("amount", amount)
                .putExtra("winactivity", winactivity).putExtra("orientation_sel", orientation_sel).putExtra("quota", quota)
                .putExtra("taxfree", taxfree).putExtra("cardcodes", cardcodes).putExtra("echecklist", echecklist)
                .putExtra("hallemail", hallemail).putExtra("zerofeekscic", zerofeekscic);
        // If no installed app handles KSCIC_ACTION, startActivityForResult throws
        // ActivityNotFoundException.
        startActivityForResult(intent, REQUEST_KSCIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ssk", "onActivityResult(" + requestCode + "," + resultCode + ")");
        // Checked first, so the payment callback runs even on cancel or with no data. Each extra
        // becomes a string in a JSON object, e.g. an extra code=0 gives fn({"code":"0"}).
        if (requestCode == REQUEST_KSCIC) {
            // 결제 앱의 결과를 그대로 넘긴다
            JSONObject result = new JSONObject();
            try {
                if (data != null && data.getExtras() != null) {
                    for (String key : data.getExtras().keySet()) result.put(key, String.valueOf(data.getExtras().get(key)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            web_load(webview, "javascript:" + (resultCode == RESULT_OK ? kscic_fn_success : kscic_fn_fail) + "(" + result + ")");
        } else if (resultCode != RESULT_OK || data == null) {
            Log.d("ssk", "onActivityResult() 취소");
        } else if (requestCode == REQUEST_TEL_SEARCH) {
            // Columns 0 and 1 below match this projection: display name, then number.
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Name and number are quoted with js_str, and tel_fn_name is passed back as the
                // first argument.
                web_load(webview, "javascript:" + tel_callback + "('" + tel_fn_name + "'," + js_str(cursor.getString(0)) + "," + js_str(cursor.getString(1)) + ")");
            }
            if (cursor != null) cursor.close();
        } else if (requestCode == REQUEST_BARCODE_SCAN) {
            // If SCAN_RESULT is missing, js_str turns the null into 'null'.
            web_load(webview, "javascript:" + barcode_callback + "('" + barcode_fn_name + "'," + js_str(data.getStringExtra("SCAN_RESULT")) + ")");
        }
    }

    // 글과 이미지를 한 인쇄 작업으로 : 페이지가 다 불러지면 인쇄 서비스로 넘긴다
    public void APP_print_output(String out_text, String image_url) {
        // Kept in a field so the off-screen web view stays referenced until onPageFinished starts
        // printing.
        print_webview = new WebView(this);
        print_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The print job is named after the app, and the adapter is built from the finished
                // page.
                String job_name = getString(R.string.app_name);
                ((PrintManager) getSystemService(PRINT_SERVICE)).print(job_name, view.createPrintDocumentAdapter(job_name), null);
            }
        });
        // Text is HTML-escaped, and image_url goes into the attribute as given; with a null base
        // URL only absolute image URLs resolve.
        String html = "<html><body><p>" + TextUtils.htmlEncode(out_text) + "</p><img src=\"" + image_url + "\" style=\"max-width:100%\"></body></html>";
        print_webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    // 인앱 결제 : 결제 결과는 Common.GooglePlayLicenseKey 로 서명을 확인한 뒤에만 인정한다
    public void purchase(final String good_data) {
        // A new client on each call; its listener hides the loading screen and reports the result
        // in a dialog, verifying only the first purchase in the list.
        billing_client = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                APP_fun_loading_off();
                // Any non-OK code, user cancel included, or a null list counts as not completed.
                if (responseCode != BillingClient.BillingResponse.OK || purchases == null) {
                    dialog_single("결제가 완료되지 않았습니다.");
                } else if (verify_purchase(purchases.get(0))) {
                    dialog_single("결제가 완료되었습니다.");
                } else {
                    dialog_single("결제를 확인할 수 없습니다.");
                }
            }
        }).build();
        billing_client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // Starts the purchase of good_data as a one-time in-app item; the result comes
                    // to onPurchasesUpdated.
                    billing_client.launchBillingFlow(MainActivity.this, BillingFlowParams.newBuilder().setSku(good_data).setType(BillingClient.SkuType.INAPP).build());
                } else {
                    APP_fun_loading_off();
                    dialog_single("결제를 할 수 없습니다.");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // On disconnect the loading screen is hidden; no reconnect is tried.
                APP_fun_loading_off();
            }
        });
    }

    boolean verify_purchase(Purchase purchase) {
        // A null or empty key makes every purchase check fail.
        if (TextUtils.isEmpty(Common.GooglePlayLicenseKey)) {
            Log.e("ssk", "verify_purchase() 라이선스 키가 없어 구매를 확인할 수 없습니다.");
            return false;
        }
        try {
            // The key is a Base64 X.509 public key; the signature over the purchase's original
            // JSON is checked with SHA1withRSA.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(Common.GooglePlayLicenseKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(purchase.getOriginalJson().getBytes());
            return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            Log.e("ssk", "verify_purchase() " + e);
            return false;
        }
    }
}
