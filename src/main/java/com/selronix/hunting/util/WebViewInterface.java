/*
 * Exposes native actions to pages in the app's WebViews through methods marked
 * @JavascriptInterface, which script calls by name once an instance is added to a WebView. Most
 * methods log the call and forward it to the running MainActivity, reached through its static
 * mContext, reading or driving its named WebView wrappers and layouts (main, left, right, bottom,
 * popup, right1 to right6, outsite, bottom menu bar). A few act on the activity passed to the
 * constructor instead, such as toasts, back, finish, resource strings and starting browser
 * intents. Methods that answer a page pick a target WebView by name, keep it in the shared static
 * MainActivity.select_webview, load a javascript: URL on it and clear the field again, posting
 * that work to a Handler because bridge calls arrive on a WebView background thread rather than
 * the UI thread. Sound playback keeps one looping player in the activity's mediaPlayer field and
 * builds separate one-shot players for effects.
 */
package com.selronix.hunting.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.selronix.hunting.Common;
import com.selronix.hunting.MainActivity;
import com.selronix.hunting.R;

import java.io.File;
import java.util.List;

public class WebViewInterface {	
	/**
	 * Bound to the looper of the thread that constructs this object; runnables posted from bridge
	 * methods run there, so building the bridge on the UI thread is what lets those runnables
	 * touch WebViews and windows.
	 */
	private final Handler handler = new Handler();
	/**
	 * Kept from the constructor and only handed on to APP_beacon_search in this class.
	 */
	private WebView mAppView;
	/**
	 * The activity given to the constructor; used for toasts, resources, back, finish and starting
	 * intents, while most other calls go through MainActivity.mContext instead.
	 */
	private Activity mContext;
    /**
     * Resolved from the activity's system services in each constructor and read only by
     * getPhoneNumber.
     */
    private TelephonyManager mTelephonyManager;
	private int mSelectedIndex;
	private String mSttTargetId; /** 음성 인식 처리 */
	public static final int REQUEST_SETTING = 2001;
	public static final int GOOGLE_STT = 1001;
	private Intent mIntent;

	/**
	 * Builds a bridge for the given activity and WebView; mIntent stays null with this form.
	 */
	public WebViewInterface(Activity activity, WebView view) {
		mAppView = view;
		mContext = activity;
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Same as the two-argument form but also keeps the given intent in mIntent.
	 */
	public WebViewInterface(Activity activity, WebView view, Intent intent) {
		mAppView = view;
		mContext = activity;
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		mIntent = intent;
	}

	/**
	 * Runs the activity's own onBackPressed, so a page button behaves like the hardware back key
	 * for that activity.
	 */
	@JavascriptInterface
	public void back() {
		mContext.onBackPressed();
	}

	/**
	 * Ends the constructor's activity at once, without the confirmation dialog that app_close
	 * shows.
	 */
	@JavascriptInterface
	public void finish() {
		mContext.finish();
	}

    /**
     * Returns the line number reported by the telephony service; getLine1Number needs phone-number
     * permission at run time and throws SecurityException without it.
     */
    @JavascriptInterface
    public String getPhoneNumber() {
        String phoneNumber = mTelephonyManager.getLine1Number();
        // A null number becomes "" so the script always receives a string.
        if ( phoneNumber == null)
            phoneNumber = "";

        return phoneNumber;
    }

	/**
	 * length 0 selects Toast.LENGTH_LONG and any other value, for example 1 or -1, selects
	 * LENGTH_SHORT; the toast is built on the constructor's activity.
	 */
	@JavascriptInterface
    public void APP_toast(int length, String msg)
    {
		if ( length == 0) {
			Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
			toast.show();
		}else {
			Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
			toast.show();
		}
    }


    /**
     * Returns mSttTargetId as it stands, which is null until something assigns it.
     */
    @JavascriptInterface
	public String getSttTargetId() {
    	return mSttTargetId;
    }  

    /**
     * Picks one account name from AccountManager to hand to the page as an e-mail address, or ""
     * when none fits.
     */
    @JavascriptInterface
    public String getEmail() {

        String result = "";

        Log.e("ssk", " getEmail() ");	

        String gmail = null;
        String daum = null;
        String hanmail = null;
        String naver = null;
        // An empty account array skips the loop, matches no provider and fails the length check
        // below, so the result is "".
        Account[] accounts =  AccountManager.get(mContext).getAccounts();
        // For each of the four substrings only the first account whose name contains it is kept,
        // so later matches never replace an earlier one; a single account can fill several slots.
        for (Account account : accounts ) {
            if (account.name.contains("gmail") && gmail == null) {
                gmail =  account.name;
            }
            if (account.name.contains("daum") && daum == null) {
                daum =  account.name;
            }
            if (account.name.contains("hanmail") && hanmail == null) {
                hanmail =  account.name;
            }
            if (account.name.contains("naver") && naver == null) {
                naver =  account.name;
            }
        }

        if (gmail != null)
            result = gmail;
        else if ( daum != null)
            result = daum;
        else if ( hanmail != null)
            result = hanmail;
        else if ( naver != null)
            result = naver;
        else {
            // With no provider match only the first account is tried, and String.matches requires
            // the whole name to fit the pattern; if it does not, result stays "".
            if (accounts.length > 0 )
                if (accounts[0].name.matches("([_0-9a-zA-Z-]+[_a-z0-9-.]{1,})@([a-z0-9-]{2,}.[a-z0-9]{1,}.[a-z0-9]{1,})*")) {
                    result = accounts[0].name;
                }

        }

        return result;
    }

    @JavascriptInterface
    public void APP_img_upload( String fn_name, String max_width) {
        Log.e("ssk", "APP_img_upload() 실행");
	}

    @JavascriptInterface
    public void APP_file_upload( String fn_name, String document_width) {
        Log.e("ssk", "APP_file_upload() 실행");
    }

    @JavascriptInterface
    public void APP_video_upload( String fn_name, String max_width) {
        Log.e("ssk", "APP_video_upload() 실행");
    }

    @JavascriptInterface
    public void APP_camera_upload( String fn_name, String max_width) {
        Log.e("ssk", "APP_camera_upload() 실행");
    }

    /**
     * Same as APP_gotoUrl: both forward the URL unchanged to MainActivity.APP_gotoUrl.
     */
    @JavascriptInterface
    public void gotoUrl(String url)
    {
        Log.d("ssk", "util gotoUrl("+url+")");
        ((MainActivity) MainActivity.mContext).APP_gotoUrl(url);
    }

    @JavascriptInterface
    public void APP_gotoUrl(String url)
    {
        Log.d("ssk", "util APP_gotoUrl("+url+")");
        ((MainActivity) MainActivity.mContext).APP_gotoUrl(url);
    }

    /**
     * Opens the push message history in the in-app web layer with a query built from the package
     * versionCode, versionName and Common.DEVICE_UUID; versionCode 12 and versionName "1.2" give
     * "?app_version_code=12&app_version=1.2&deviceuid=" followed by the device id.
     */
    @JavascriptInterface
    public void push_log()
    {
        Log.d("ssk", "util push_log()");
        ((MainActivity) MainActivity.mContext).APP_inweb_url("메세지 수신내역", "/APP/push_log_list.htm"+"?app_version_code="+((MainActivity) MainActivity.mContext).mpackageinfo.versionCode+"&app_version="+((MainActivity) MainActivity.mContext).mpackageinfo.versionName+"&deviceuid="+ Common.DEVICE_UUID);
        Log.d("mylog", "푸시로그 레이어 show()");
    }

    /**
     * Leaves the choice of which layers to reload to the activity's APP_page_all_reload.
     */
    @JavascriptInterface
    public void APP_page_all_reload()
    {
        Log.d("ssk", "util APP_page_all_reload()");
        ((MainActivity) MainActivity.mContext).APP_page_all_reload();
    }

    /**
     * var_webview_left must already exist when this runs, because the wrapper is used without a
     * null check.
     */
    @JavascriptInterface
    public void APP_left_reload()
    {
        Log.d("ssk", "util APP_left_reload()");

        ((MainActivity) MainActivity.mContext).var_webview_left.reload();
    }

    /**
     * Right-menu counterpart of APP_left_reload; var_webview_right is also used without a null
     * check.
     */
    @JavascriptInterface
    public void APP_right_reload()
    {
        Log.d("ssk", "util APP_right_reload()");

        ((MainActivity) MainActivity.mContext).var_webview_right.reload();
    }

    /**
     * Bottom-layer counterpart of APP_left_reload; navigationRefresh does the same without
     * logging.
     */
    @JavascriptInterface
    public void APP_bottom_reload()
    {
        Log.d("ssk", "util APP_bottom_reload()");

        ((MainActivity) MainActivity.mContext).var_webview_bottom.reload();
    }

    /**
     * Reloads the main layer through var_webview_main, which must be non-null here.
     */
    @JavascriptInterface
    public void APP_main_reload()
    {
        Log.d("ssk", "util APP_main_reload()");

        ((MainActivity) MainActivity.mContext).var_webview_main.reload();
    }

    /**
     * Loads url in the main layer through the wrapper's go_url; var_webview_main is used without a
     * null check.
     */
    @JavascriptInterface
    public void APP_main_url(String url)
    {
        Log.d("ssk", "util APP_main_url("+url+")");

        ((MainActivity) MainActivity.mContext).var_webview_main.go_url(url);
    }

    /**
     * Only stores the value in the activity's app_main_last_url; nothing is loaded or shown here.
     */
    @JavascriptInterface
    public void APP_main_last_url_set(String app_main_last_url)
    {
        Log.d("ssk", "util APP_main_last_url_set(" + app_main_last_url + ")");

        ((MainActivity) MainActivity.mContext).app_main_last_url = app_main_last_url;
    }

    /**
     * Acts only when the right1 layout, its raw WebView and its wrapper all exist; if any is null
     * the call is ignored, so a page may call it before that layer has been built.
     */
    @JavascriptInterface
    public void APP_right1_reload()
    {
        Log.d("ssk", "util APP_right1_reload()");

        if (((MainActivity) MainActivity.mContext).mRight1_layout != null) {
            if ( ((MainActivity) MainActivity.mContext).webview_right1_page != null) {
                if ( ((MainActivity) MainActivity.mContext).var_webview_right1_page != null)
                    ((MainActivity) MainActivity.mContext).var_webview_right1_page.reload();
            }
        }
    }

    /**
     * Same three null checks as APP_right1_reload, then loads url in the right1 layer through
     * go_url.
     */
    @JavascriptInterface
    public void APP_right1_url(String url)
    {
        Log.d("ssk", "util APP_right1_url("+url+")");
        if (((MainActivity) MainActivity.mContext).mRight1_layout != null) {
            if ( ((MainActivity) MainActivity.mContext).webview_right1_page != null) {
                if ( ((MainActivity) MainActivity.mContext).var_webview_right1_page != null)
                    ((MainActivity) MainActivity.mContext).var_webview_right1_page.go_url(url);
            }
        }
    }

    /**
     * Right2 counterpart of APP_right1_reload, with the same guard on layout, raw WebView and
     * wrapper.
     */
    @JavascriptInterface
    public void APP_right2_reload()
    {
        Log.d("ssk", "util APP_right2_reload()");

        if (((MainActivity) MainActivity.mContext).mRight2_layout != null) {
            if ( ((MainActivity) MainActivity.mContext).webview_right2_page != null) {
                if ( ((MainActivity) MainActivity.mContext).var_webview_right2_page != null)
                    ((MainActivity) MainActivity.mContext).var_webview_right2_page.reload();
            }
        }
    }

    /**
     * Right2 counterpart of APP_right1_url; the URL is passed to go_url unchanged.
     */
    @JavascriptInterface
    public void APP_right2_url(String url)
    {
        Log.d("ssk", "util APP_right2_url("+url+")");
        if (((MainActivity) MainActivity.mContext).mRight2_layout != null) {
            if ( ((MainActivity) MainActivity.mContext).webview_right2_page != null) {
                if ( ((MainActivity) MainActivity.mContext).var_webview_right2_page != null)
                    ((MainActivity) MainActivity.mContext).var_webview_right2_page.go_url(url);
            }
        }
    }

    /**
     * Right3 counterpart of APP_right1_reload, with the same three-way null guard.
     */
    @JavascriptInterface
    public void APP_right3_reload()
    {
        Log.d("ssk", "util APP_right3_reload()");

        if (((MainActivity) MainActivity.mContext).mRight3_layout != null) {
            if ( ((MainActivity) MainActivity.mContext).webview_right3_page != null) {
                if ( ((MainActivity) MainActivity.mContext).var_webview_right3_page != null)
                    ((MainActivity) MainActivity.mContext).var_webview_right3_page.reload();
            }
        }
    }

    /**
     * Right3 counterpart of APP_right1_url, with the same three-way null guard.
     */
    @JavascriptInterface
    public void APP_right3_url(String url)
    {
        Log.d("ssk", "util APP_right3_url("+url+")");
        if (((MainActivity) MainActivity.mContext).mRight3_layout != null) {
            if ( ((MainActivity) MainActivity.mContext).webview_right3_page != null) {
                if ( ((MainActivity) MainActivity.mContext).var_webview_right3_page != null)
                    ((MainActivity) MainActivity.mContext).var_webview_right3_page.go_url(url);
            }
        }
    }

    /**
     * Right4 counterpart of APP_right1_reload, with the same three-way null guard.
     */
    @JavascriptInterface
    public void APP_right4_reload()
    {
        Log.d("ssk", "util APP_right4_reload()");

        if (((MainActivity) MainActivity.mContext).mRight4_layout != null) {
            if ( ((MainActivity) MainActivity.mContext).webview_right4_page != null) {
                if ( ((MainActivity) MainActivity.mContext).var_webview_right4_page != null)
                    ((MainActivity) MainActivity.mContext).var_webview_right4_page.reload();
            }
        }
    }

    /**
     * Right4 counterpart of APP_right1_url, with the same three-way null guard.
     */
    @JavascriptInterface
    public void APP_right4_url(String url)
    {
        Log.d("ssk", "util APP_right4_url("+url+")");
        if (((MainActivity) MainActivity.mContext).mRight4_layout != null) {
            if ( ((MainActivity) MainActivity.mContext).webview_right4_page != null) {
                if ( ((MainActivity) MainActivity.mContext).var_webview_right4_page != null)
                    ((MainActivity) MainActivity.mContext).var_webview_right4_page.go_url(url);
            }
        }
    }

    /**
     * Right5 counterpart of APP_right1_reload, with the same three-way null guard.
     */
    @JavascriptInterface
    public void APP_right5_reload()
    {
        Log.d("ssk", "util APP_right5_reload()");

        if (((MainActivity) MainActivity.mContext).mRight5_layout != null) {
            if ( ((MainActivity) MainActivity.mContext).webview_right5_page != null) {
                if ( ((MainActivity) MainActivity.mContext).var_webview_right5_page != null)
                    ((MainActivity) MainActivity.mContext).var_webview_right5_page.reload();
            }
        }
    }

    /**
     * Right5 counterpart of APP_right1_url, with the same three-way null guard.
     */
    @JavascriptInterface
    public void APP_right5_url(String url)
    {
        Log.d("ssk", "util APP_right5_url("+url+")");
        if (((MainActivity) MainActivity.mContext).mRight5_layout != null) {
            if ( ((MainActivity) MainActivity.mContext).webview_right5_page != null) {
                if ( ((MainActivity) MainActivity.mContext).var_webview_right5_page != null)
                    ((MainActivity) MainActivity.mContext).var_webview_right5_page.go_url(url);
            }
        }
    }
    /**
     * Right6 counterpart of APP_right1_reload, with the same three-way null guard.
     */
    @JavascriptInterface
    public void APP_right6_reload()
    {
        Log.d("ssk", "util APP_right6_reload()");

        if (((MainActivity) MainActivity.mContext).mRight6_layout != null) {
            if ( ((MainActivity) MainActivity.mContext).webview_right6_page != null) {
                if ( ((MainActivity) MainActivity.mContext).var_webview_right6_page != null)
                    ((MainActivity) MainActivity.mContext).var_webview_right6_page.reload();
            }
        }
    }

    /**
     * Right6 counterpart of APP_right1_url, with the same three-way null guard.
     */
    @JavascriptInterface
    public void APP_right6_url(String url)
    {
        Log.d("ssk", "util APP_right6_url("+url+")");
        if (((MainActivity) MainActivity.mContext).mRight6_layout != null) {
            if ( ((MainActivity) MainActivity.mContext).webview_right6_page != null) {
                if ( ((MainActivity) MainActivity.mContext).var_webview_right6_page != null)
                    ((MainActivity) MainActivity.mContext).var_webview_right6_page.go_url(url);
            }
        }
    }

    /**
     * The three bottom-menu-bar methods check only the wrapper var_webview_bottom_menu and do
     * nothing when it is null.
     */
    @JavascriptInterface
    public void APP_bottom_menu_url(String url)
    {
        Log.d("ssk", "util APP_bottom_menu_url("+url+")");
        if ( ((MainActivity) MainActivity.mContext).var_webview_bottom_menu != null)
            ((MainActivity) MainActivity.mContext).var_webview_bottom_menu.go_url(url);
    }

    /**
     * Shows the bottom menu bar when its wrapper exists.
     */
    @JavascriptInterface
    public void APP_bottom_menu_show()
    {
        Log.d("ssk", "util APP_bottom_menu_show()");
        if ( ((MainActivity) MainActivity.mContext).var_webview_bottom_menu != null)
            ((MainActivity) MainActivity.mContext).var_webview_bottom_menu.show();
    }

    /**
     * Hides the bottom menu bar when its wrapper exists.
     */
    @JavascriptInterface
    public void APP_bottom_menu_hide()
    {
        Log.d("ssk", "util APP_bottom_menu_hide()");
        if ( ((MainActivity) MainActivity.mContext).var_webview_bottom_menu != null)
            ((MainActivity) MainActivity.mContext).var_webview_bottom_menu.hide();
    }

    /**
     * Forwards to the activity's APP_outsite_login with no arguments.
     */
    @JavascriptInterface
    public void APP_outsite_login()
    {
        Log.d("ssk", "util APP_outsite_login()");

        ((MainActivity) MainActivity.mContext).APP_outsite_login();
    }

    /**
     * Forwards to the activity's APP_login with no arguments.
     */
    @JavascriptInterface
    public void APP_login()
    {
        Log.d("ssk", "util APP_login()");

        ((MainActivity) MainActivity.mContext).APP_login();
    }

    /**
     * Forwards title and url to the activity's in-app web layer; push_log reaches the same method
     * with a URL it builds itself.
     */
    @JavascriptInterface
    public void APP_inweb_url(String title, String url)
    {
        Log.d("ssk", "util APP_inweb_url("+title+","+url+")");

        ((MainActivity) MainActivity.mContext).APP_inweb_url(title, url);
    }

    /**
     * Forwards title and url unchanged to the activity's APP_outweb_url.
     */
    @JavascriptInterface
    public void APP_outweb_url(String title, String url)
    {
        Log.d("ssk", "util APP_outweb_url("+title+","+url+")");
        ((MainActivity) MainActivity.mContext).APP_outweb_url(title, url);
    }

    /**
     * Passes the event name and the script function name to the activity unchanged.
     */
    @JavascriptInterface
    public void APP_script_exec(String event_name, String exec_fn)
    {
        Log.d("ssk", "util APP_script_exec("+event_name+","+exec_fn+")");
        ((MainActivity) MainActivity.mContext).APP_script_exec(event_name, exec_fn);
    }

    /**
     * Forwards the room id unchanged to the activity's APP_chat_load.
     */
    @JavascriptInterface
    public void APP_chat_load(String room_id)
    {
        Log.d("ssk", "util APP_chat_load("+room_id+")");
        ((MainActivity) MainActivity.mContext).APP_chat_load(room_id);
    }

    /**
     * Forwards to the activity's APP_beacon_admin with no arguments.
     */
    @JavascriptInterface
    public void APP_beacon_admin()
    {
        Log.d("ssk", "util APP_beacon_admin()");
        ((MainActivity) MainActivity.mContext).APP_beacon_admin();
    }

    /**
     * Forwards to the activity's APP_top_menu_reset with no arguments.
     */
    @JavascriptInterface
    public void APP_top_menu_reset()
    {
        Log.d("ssk", "util APP_top_menu_reset()");
        ((MainActivity) MainActivity.mContext).APP_top_menu_reset();
    }

    /**
     * Forwards to the activity's APP_top_menu_off with no arguments.
     */
    @JavascriptInterface
    public void APP_top_menu_off()
    {
        Log.d("ssk", "util APP_top_menu_off()");
        ((MainActivity) MainActivity.mContext).APP_top_menu_off();
    }

    // 신용카드 결제 인터페이스
    @JavascriptInterface
    public void approval_exec(String solution_type, String tmp_jumun_idx, String title)
    {
        // Only solution_type and tmp_jumun_idx are logged; title is left out.
        Log.d("ssk", "util approval_exec("+solution_type+","+tmp_jumun_idx+")");

        // title becomes the host of an https URL, and both tmp_jumun_idx and tmp_app_idx carry
        // tmp_jumun_idx: with solution_type "A" and tmp_jumun_idx "17" the query reads
        // "solution_type=A&tmp_jumun_idx=17&tmp_app_idx=17". Values are inserted without URL
        // encoding.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"+title+"/credite_card/APP_approval_step2.php?solution_type="+solution_type+"&tmp_jumun_idx="+tmp_jumun_idx+"&tmp_app_idx="+tmp_jumun_idx));
        // An ACTION_VIEW intent for an https URI lets the system open it in another app such as a
        // browser; if no app can handle it startActivity throws ActivityNotFoundException.
        mContext.startActivity(intent);
    }

    /**
     * Loads the activity's app_main_url in the main layer and then hides the bottom layer; both
     * wrappers are used without null checks.
     */
    @JavascriptInterface
    public void gotoHome()
    {
        Log.d("ssk", "util gotoHome()");

        ((MainActivity) MainActivity.mContext).var_webview_main.go_url(((MainActivity) MainActivity.mContext).app_main_url);
        ((MainActivity) MainActivity.mContext).var_webview_bottom.hide();
    }

    /**
     * Unlike gotoHome, leaves every step of going home to the activity's APP_home.
     */
    @JavascriptInterface
    public void APP_home()
    {
        Log.d("ssk", "util APP_home()");

        ((MainActivity) MainActivity.mContext).APP_home();
    }

    /**
     * A url starting with "/" gets the site's base address put in front, so "/board/list" becomes
     * the base followed by "/board/list"; full URLs pass through. The page is loaded into the
     * popup layer before that layer is shown.
     */
    @JavascriptInterface
    public void APP_popup_window(String url)
    {
        Log.d("ssk", "util APP_popup_window("+url+")");
        // 상대경로 자동 변환
        if (url.startsWith("/")) {
            url = "https://m.app.example" + url;
        }
        ((MainActivity) MainActivity.mContext).var_webview_popup.go_url(url);
        ((MainActivity) MainActivity.mContext).var_webview_popup.show();
    }

    /**
     * Clears the back/forward history of one raw WebView chosen by name; an unknown name matches
     * no branch and nothing happens.
     */
    @JavascriptInterface
    public void APP_history_clear( final String webview_name)
    {
        Log.d("ssk", "util APP_history_clear("+webview_name+")");

        // clearHistory is a WebView method and has to run on the thread that owns the WebView, so
        // it is posted to handler instead of running on the bridge thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // webview_name must not be null because equals is called on it; it is final so the
                // anonymous Runnable can capture it.
                if ( webview_name.equals("APP_POPUP_WINDOW") )
                    ((MainActivity) MainActivity.mContext).webview_popup.clearHistory();
                else if ( webview_name.equals("APP_BOTTOM_MENU") )
                    ((MainActivity) MainActivity.mContext).webview_bottom.clearHistory();
                else if ( webview_name.equals("APP_LEFT_MENU") )
                    ((MainActivity) MainActivity.mContext).webview_left.clearHistory();
                else if ( webview_name.equals("APP_RIGHT_MENU") )
                    ((MainActivity) MainActivity.mContext).webview_right.clearHistory();
                else if ( webview_name.equals("APP_RIGHT1_PAGE") )
                    ((MainActivity) MainActivity.mContext).webview_right1_page.clearHistory();
                else if ( webview_name.equals("APP_RIGHT2_PAGE") )
                    ((MainActivity) MainActivity.mContext).webview_right2_page.clearHistory();
                else if ( webview_name.equals("APP_RIGHT3_PAGE") )
                    ((MainActivity) MainActivity.mContext).webview_right3_page.clearHistory();
                else if ( webview_name.equals("APP_RIGHT4_PAGE") )
                    ((MainActivity) MainActivity.mContext).webview_right4_page.clearHistory();
                else if ( webview_name.equals("APP_RIGHT5_PAGE") )
                    ((MainActivity) MainActivity.mContext).webview_right5_page.clearHistory();
                else if ( webview_name.equals("APP_RIGHT6_PAGE") )
                    ((MainActivity) MainActivity.mContext).webview_right6_page.clearHistory();
                else if ( webview_name.equals("APP_OUTSITE_PAGE") )
                    ((MainActivity) MainActivity.mContext).webview_outsite_page.clearHistory();
            }
        });
    }

    /**
     * Hides one layer by name. cache_del_yn is copied into the activity's chach_del_yn only when
     * it equals 1, so passing 0 never clears a flag set by an earlier call.
     */
    @JavascriptInterface
    public void APP_submenu_hide( String webview_name, int cache_del_yn)
    {
        Log.e("ssk", "util APP_submenu_hide("+webview_name+","+cache_del_yn+")");

        // Closes the soft keyboard first, using the main WebView's window token, so it does not
        // remain over the screen once the layer is gone.
        InputMethodManager imm = (InputMethodManager)((MainActivity) MainActivity.mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((MainActivity) MainActivity.mContext).webview.getWindowToken(), 0);

        if ( cache_del_yn == 1)
            ((MainActivity) MainActivity.mContext).chach_del_yn = cache_del_yn;

        // Names are the same set as in APP_history_clear; the chosen wrapper is used without a
        // null check. An unknown name hides nothing, yet view_hide_to_exec still runs afterwards.
        if ( webview_name.equals("APP_POPUP_WINDOW") )
            ((MainActivity) MainActivity.mContext).var_webview_popup.hide();
        else if ( webview_name.equals("APP_BOTTOM_MENU") )
            ((MainActivity) MainActivity.mContext).var_webview_bottom.hide();
        else if ( webview_name.equals("APP_LEFT_MENU") )
            ((MainActivity) MainActivity.mContext).var_webview_left.hide();
        else if ( webview_name.equals("APP_RIGHT_MENU") )
            ((MainActivity) MainActivity.mContext).var_webview_right.hide();
        else if ( webview_name.equals("APP_RIGHT1_PAGE") )
            ((MainActivity) MainActivity.mContext).var_webview_right1_page.hide();
        else if ( webview_name.equals("APP_RIGHT2_PAGE") )
            ((MainActivity) MainActivity.mContext).var_webview_right2_page.hide();
        else if ( webview_name.equals("APP_RIGHT3_PAGE") )
            ((MainActivity) MainActivity.mContext).var_webview_right3_page.hide();
        else if ( webview_name.equals("APP_RIGHT4_PAGE") )
            ((MainActivity) MainActivity.mContext).var_webview_right4_page.hide();
        else if ( webview_name.equals("APP_RIGHT5_PAGE") )
            ((MainActivity) MainActivity.mContext).var_webview_right5_page.hide();
        else if ( webview_name.equals("APP_RIGHT6_PAGE") )
            ((MainActivity) MainActivity.mContext).var_webview_right6_page.hide();
        else if ( webview_name.equals("APP_OUTSITE_PAGE") )
            ((MainActivity) MainActivity.mContext).var_webview_outsite_page.hide();

        ((MainActivity) MainActivity.mContext).view_hide_to_exec();
    }

    /**
     * Hides every layer whose wrapper exists, checking each for null, then closes the window
     * popup, scrolls the main WebView to 0,0 and runs view_hide_to_exec, in that order.
     */
    @JavascriptInterface
    public void APP_submenu_hide_all()
    {
        Log.d("ssk", "util APP_submenu_hide_all()");

        // Same keyboard dismissal as APP_submenu_hide, done before any layer is hidden.
        InputMethodManager imm = (InputMethodManager)((MainActivity) MainActivity.mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((MainActivity) MainActivity.mContext).webview.getWindowToken(), 0);
        if ( ((MainActivity) MainActivity.mContext).var_webview_bottom != null) {
            ((MainActivity) MainActivity.mContext).var_webview_bottom.hide();
        }

        if ( ((MainActivity) MainActivity.mContext).var_webview_popup != null) {
            ((MainActivity) MainActivity.mContext).var_webview_popup.hide();
        }

        if ( ((MainActivity) MainActivity.mContext).var_webview_left != null) {
            ((MainActivity) MainActivity.mContext).var_webview_left.hide();
        }

        if ( ((MainActivity) MainActivity.mContext).var_webview_right != null) {
            ((MainActivity) MainActivity.mContext).var_webview_right.hide();
        }

        if ( ((MainActivity) MainActivity.mContext).var_webview_right1_page != null) {
            ((MainActivity) MainActivity.mContext).var_webview_right1_page.hide();
        }

        if ( ((MainActivity) MainActivity.mContext).var_webview_right2_page != null) {
            ((MainActivity) MainActivity.mContext).var_webview_right2_page.hide();
        }

        if ( ((MainActivity) MainActivity.mContext).var_webview_right3_page != null) {
            ((MainActivity) MainActivity.mContext).var_webview_right3_page.hide();
        }

        if ( ((MainActivity) MainActivity.mContext).var_webview_right4_page != null) {
            ((MainActivity) MainActivity.mContext).var_webview_right4_page.hide();
        }

        if ( ((MainActivity) MainActivity.mContext).var_webview_right5_page != null) {
            ((MainActivity) MainActivity.mContext).var_webview_right5_page.hide();
        }

        if ( ((MainActivity) MainActivity.mContext).var_webview_right6_page != null) {
            ((MainActivity) MainActivity.mContext).var_webview_right6_page.hide();
        }

        if ( ((MainActivity) MainActivity.mContext).var_webview_outsite_page != null) {
            ((MainActivity) MainActivity.mContext).var_webview_outsite_page.hide();
        }

        ((MainActivity) MainActivity.mContext).win_popup_close();
        ((MainActivity) MainActivity.mContext).webview.scrollTo(0, 0);

        ((MainActivity) MainActivity.mContext).view_hide_to_exec();
    }

    @JavascriptInterface
    public void APP_restart()
    {
        Log.d("ssk", "util APP_restart()");
        ((MainActivity) MainActivity.mContext).APP_restart();
    }

    @JavascriptInterface
    public void APP_my_gps_search(String gps_success, String gps_fail, String callback)
    {
        Log.d("ssk", "util APP_my_gps_search("+gps_success+","+gps_fail+","+callback+")");
        ((MainActivity) MainActivity.mContext).APP_my_gps_search(gps_success, gps_fail, callback);
    }

    @JavascriptInterface
    public void APP_get_device_info(String callback, String show_content)
    {
        Log.d("ssk", "util APP_get_device_info("+callback+","+show_content+")");
        ((MainActivity) MainActivity.mContext).APP_get_device_info(callback, show_content);
    }

    /**
     * Tells a page which layer is on top by calling javascript_fn_name on the WebView named by
     * webview_name, with that layer's name as the single string argument.
     */
    @JavascriptInterface
    public void APP_get_window_name(final String webview_name, final String javascript_fn_name)
    {
        Log.d("ssk", "util APP_get_window_name("+webview_name+","+javascript_fn_name+")");

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Stays "" when the screen is off, but then no call is made because select_webview
                // also stays null.
                String view_name = "";

                // select_webview is a static field on MainActivity shared with APP_power_more; it
                // is cleared before use and again after, so a target left from an earlier call is
                // not reused.
                MainActivity.select_webview = null;

                PowerManager pm = (PowerManager)  ((MainActivity) MainActivity.mContext).getSystemService(Context.POWER_SERVICE);
                // PowerManager.isScreenOn reports whether the display is on; when it is off the
                // layer lookup and the reply are both skipped.
                if (pm.isScreenOn()) {

                    // Layers are tested from outsite down to right1 and the first visible one
                    // wins: with right3 and right1 visible and the rest hidden, view_name is
                    // "APP_RIGHT3_PAGE"; with none visible it is "APP". Each layout is read
                    // without a null check, so all seven must exist, and the left, right and
                    // bottom menus are not considered.
                    if ( ((MainActivity) MainActivity.mContext).mOutsite_layout.getVisibility() == View.VISIBLE)
                        view_name = "APP_OUTSITE_PAGE";
                    else if ( ((MainActivity) MainActivity.mContext).mRight6_layout.getVisibility() == View.VISIBLE)
                        view_name = "APP_RIGHT6_PAGE";
                    else if ( ((MainActivity) MainActivity.mContext).mRight5_layout.getVisibility() == View.VISIBLE)
                        view_name = "APP_RIGHT5_PAGE";
                    else if ( ((MainActivity) MainActivity.mContext).mRight4_layout.getVisibility() == View.VISIBLE)
                        view_name = "APP_RIGHT4_PAGE";
                    else if ( ((MainActivity) MainActivity.mContext).mRight3_layout.getVisibility() == View.VISIBLE)
                        view_name = "APP_RIGHT3_PAGE";
                    else if ( ((MainActivity) MainActivity.mContext).mRight2_layout.getVisibility() == View.VISIBLE)
                        view_name = "APP_RIGHT2_PAGE";
                    else if ( ((MainActivity) MainActivity.mContext).mRight1_layout.getVisibility() == View.VISIBLE)
                        view_name = "APP_RIGHT1_PAGE";
                    else view_name = "APP";

                    // Maps the name to a raw WebView; "APP" means the main WebView and
                    // "APP_BOTTOM_MENU_BAR" the bottom menu bar. An unknown name leaves
                    // select_webview null, so no script runs.
                    if ( webview_name.equals("APP") )
                        MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview;
                    else if ( webview_name.equals("APP_BOTTOM_MENU") )
                        MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview_bottom;
                    else if ( webview_name.equals("APP_LEFT_MENU") )
                        MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview_left;
                    else if ( webview_name.equals("APP_RIGHT_MENU") )
                        MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview_right;
                    else if ( webview_name.equals("APP_RIGHT1_PAGE") )
                        MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview_right1_page;
                    else if ( webview_name.equals("APP_RIGHT2_PAGE") )
                        MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview_right2_page;
                    else if ( webview_name.equals("APP_RIGHT3_PAGE") )
                        MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview_right3_page;
                    else if ( webview_name.equals("APP_RIGHT4_PAGE") )
                        MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview_right4_page;
                    else if ( webview_name.equals("APP_RIGHT5_PAGE") )
                        MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview_right5_page;
                    else if ( webview_name.equals("APP_RIGHT6_PAGE") )
                        MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview_right6_page;
                    else if ( webview_name.equals("APP_OUTSITE_PAGE") )
                        MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview_outsite_page;
                    else if ( webview_name.equals("APP_BOTTOM_MENU_BAR") )
                        MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview_bottom_menu;

                } else {
                    Log.d("ssk", " 전원 OFF ");
                }

                String javascript_name = "";
                // The function name must pass js_fn_name, so only a bare or dotted identifier is
                // called: for "app.onLayer" and view_name "APP_RIGHT3_PAGE" the loaded URL is
                // "javascript:app.onLayer('APP_RIGHT3_PAGE')".
                if (MainActivity.select_webview != null && js_fn_name(javascript_fn_name)) {
                    javascript_name = "javascript:" + javascript_fn_name + "('"+view_name+"')";
                    Log.d("ssk", " " + webview_name + " : " + javascript_name);
                    MainActivity.select_webview.loadUrl(javascript_name);
                }

                // Cleared after the call so the shared static field does not keep a WebView
                // between requests.
                MainActivity.select_webview = null;
            }
        });
    }

    /**
     * Turns the activity's loading indicator on before calling purchase with good_data as given,
     * so the indicator is already showing when the purchase flow starts.
     */
    @JavascriptInterface
    public void APP_inapp_payment_load(String good_data)
    {
        Log.d("ssk", "util APP_inapp_payment_load("+good_data+")");
        ((MainActivity) MainActivity.mContext).APP_fun_loading_on();
        ((MainActivity) MainActivity.mContext).purchase(good_data);
    }

    /**
     * Same "/" prefix rule as APP_popup_window, after which the activity's playVideo receives the
     * full URL.
     */
    @JavascriptInterface
    public void APP_movie_play(String file_name)
    {
        Log.d("ssk", "util APP_movie_play("+file_name+")");
        // 상대경로 자동 변환
        if (file_name.startsWith("/")) {
            file_name = "https://m.app.example" + file_name;
        }
        ((MainActivity) MainActivity.mContext).playVideo(file_name);
    }

    /**
     * Forwards both names unchanged to the activity's APP_tel_search.
     */
    @JavascriptInterface
    public void APP_tel_search(String callback, String fn_name)
    {
        Log.d("ssk", "util APP_tel_search("+callback+","+fn_name+")");
        ((MainActivity) MainActivity.mContext).APP_tel_search(callback, fn_name);
    }

    @JavascriptInterface
    public void APP_tel_all_load(String callback)
    {
        Log.d("ssk", "util APP_tel_all_load("+callback+")");
    }

    /**
     * Forwards mode along with both names; the log line leaves mode out.
     */
    @JavascriptInterface
    public void APP_barcode_scan(String callback, String fn_name, int mode)
    {
        Log.d("ssk", "util APP_barcode_scan("+callback+","+fn_name+")");
        ((MainActivity) MainActivity.mContext).APP_barcode_scan(callback, fn_name, mode);
    }

    /**
     * Passes the four strings together with this bridge's own WebView, the only place mAppView is
     * used.
     */
    @JavascriptInterface
    public void APP_beacon_search(String fn_beacon_mode, String fn_beacon_all_list, String javascript_true_name, String javascript_false_name)
    {
        Log.d("ssk", "util APP_beacon_search(" + fn_beacon_mode + "," + fn_beacon_all_list + "," + javascript_true_name + "," + javascript_false_name + ")");
        ((MainActivity) MainActivity.mContext).APP_beacon_search(fn_beacon_mode, fn_beacon_all_list, javascript_true_name, javascript_false_name, this.mAppView);
    }

    /**
     * Only stores the integer on the activity's web_loading_use_yn; nothing else happens here.
     */
    @JavascriptInterface
    public void APP_web_loading_use_yn(int web_loading_use_yn)
    {
        Log.d("ssk", "util APP_web_loading_use_yn("+web_loading_use_yn+")");
        ((MainActivity) MainActivity.mContext).web_loading_use_yn = web_loading_use_yn;
    }

    /**
     * Plays a sound named by URL, preferring a copy already saved on the device. repeat_yn "1"
     * means a looping background sound kept in the activity's mediaPlayer; any other value plays a
     * one-shot effect in its own player.
     */
    @JavascriptInterface
    public void APP_sound_on(String sound_file_src, String repeat_yn)
    {
        Log.d("ssk", "util APP_sound_on("+sound_file_src+")");
        // The last path segment becomes the local file name, so ".../sound/bgm01.mp3" gives
        // "bgm01.mp3"; the URL needs at least one path segment because get(size - 1) is read.
        List<String> mArrURL = Uri.parse(sound_file_src).getPathSegments();
        String filename = mArrURL.get(mArrURL.size() - 1);
        File SDCardRoot = Environment.getExternalStorageDirectory();
        // The local copy is looked for in a "hunting" folder inside the Download directory of
        // external storage, e.g. <external>/Download/hunting/bgm01.mp3.
        String path = SDCardRoot.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/hunting/" + filename;
        File sound_file = new File(path);

        // Only the exact string "1" selects looping; "true", "01" or "0" all play a one-shot
        // effect.
        if ( repeat_yn.equals("1")) {
            try {
                // Releases the previous background player before replacing it, so the activity
                // holds at most one looping player; an exception from release is printed and
                // ignored.
                if (null != ((MainActivity) MainActivity.mContext).mediaPlayer) {
                    ((MainActivity) MainActivity.mContext).mediaPlayer.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ((MainActivity) MainActivity.mContext).mediaPlayer = new MediaPlayer();

            // The saved file is used when it exists, otherwise the URL is streamed; prepare blocks
            // until the source is ready, which for a URL means network access on the bridge
            // thread. Any failure is printed and leaves the new player unstarted in mediaPlayer.
            try {
                if (sound_file.exists()) {
                    // This toast appears only on devices the activity marks with admin_device_yn
                    // 1.
                    if (((MainActivity) MainActivity.mContext).admin_device_yn == 1)
                        Toast.makeText(mContext, "지훈만 : BG : 저장되어 있는 파일 사용", Toast.LENGTH_SHORT).show();
                    ((MainActivity) MainActivity.mContext).mediaPlayer.setDataSource(path);
                } else {
                    if (((MainActivity) MainActivity.mContext).admin_device_yn == 1)
                        Toast.makeText(mContext, "지훈만 : BG : URL 불러 옴", Toast.LENGTH_SHORT).show();
                    ((MainActivity) MainActivity.mContext).mediaPlayer.setDataSource(sound_file_src);
                }
                ((MainActivity) MainActivity.mContext).mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                ((MainActivity) MainActivity.mContext).mediaPlayer.prepare();
                ((MainActivity) MainActivity.mContext).mediaPlayer.setLooping(true);
                ((MainActivity) MainActivity.mContext).mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The effect player is a local variable, so nothing references it after the method
            // returns; it is released when playback ends or when setup throws.
            MediaPlayer mediaPlayer_nodae;
            mediaPlayer_nodae = new MediaPlayer();
            try {
                if (sound_file.exists()) {
                    if (((MainActivity) MainActivity.mContext).admin_device_yn == 1)
                        Toast.makeText(mContext, "지훈만 : 효과음 : 저장되어 있는 파일 사용", Toast.LENGTH_SHORT).show();
                    // Same file-first, URL-second source choice as the looping branch.
                    mediaPlayer_nodae.setDataSource(path);
                } else {
                    if (((MainActivity) MainActivity.mContext).admin_device_yn == 1)
                        Toast.makeText(mContext, "지훈만 : BG : URL 불러 옴", Toast.LENGTH_SHORT).show();
                    mediaPlayer_nodae.setDataSource(sound_file_src);
                }
                mediaPlayer_nodae.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer_nodae.prepare();
                mediaPlayer_nodae.setLooping(false);
                // Releases the player once the effect finishes, since no field keeps it for later.
                mediaPlayer_nodae.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release(); // 효과음이 끝나면 놓아준다
                    }
                });
                mediaPlayer_nodae.start();
            } catch (Exception e) {
                // Frees the effect player when setup fails, because no other code can reach it.
                mediaPlayer_nodae.release();
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the background player without releasing it; the next looping APP_sound_on releases it
     * before creating a new one. One-shot effects keep playing.
     */
    @JavascriptInterface
    public void APP_sound_off()
    {
        Log.d("ssk", "util APP_sound_off()");
        try {
            if ( null != ((MainActivity) MainActivity.mContext).mediaPlayer) {
                ((MainActivity) MainActivity.mContext).mediaPlayer.stop();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards to the activity's APP_cache_del with no arguments.
     */
    @JavascriptInterface
    public void APP_cache_del()
    {
        Log.d("ssk", "util APP_cache_del()");
        ((MainActivity) MainActivity.mContext).APP_cache_del();
    }
    
    /**
     * Forwards to the activity's APP_reload; refresh ends up here too.
     */
    @JavascriptInterface
    public void APP_reload()
    {
        Log.d("ssk", "util APP_reload()");
        ((MainActivity) MainActivity.mContext).APP_reload();
    }

    /**
     * Alias of APP_reload, kept under a second name for scripts.
     */
    @JavascriptInterface
    public void refresh()
    {
        APP_reload();
    }

    /**
     * Asks for confirmation rather than closing directly: the activity's two-button dialog shows
     * the shutdown message with confirm and cancel labels and the tag "Shutdown", and its last two
     * arguments are null.
     */
    @JavascriptInterface
    public void app_close()
    {
        Log.d("ssk", "util app_close()");

        // The strings come from the constructor's activity resources, while the dialog itself is
        // shown by MainActivity.mContext.
        String msg = mContext.getResources().getString(R.string.msg_shutdown);
        String btnTxt_ok = mContext.getResources().getString(R.string.word_confirm);
        String btnTxt_cancel = mContext.getResources().getString(R.string.word_cancel);
        ((MainActivity) MainActivity.mContext).dialog_dual(msg, btnTxt_ok, btnTxt_cancel, "Shutdown", null, null);
    }


    /**
     * Same "/" prefix rule as APP_popup_window; ACTION_VIEW then lets the system choose an app
     * outside this one, usually the default browser, to show the address.
     */
    @JavascriptInterface
    public void APP_default_browser(String data)
    {
        Log.d("ssk", "util APP_default_browser(" + data + ")");
        // 상대경로 자동 변환
        if (data.startsWith("/")) {
            data = "https://m.app.example" + data;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(data));
        mContext.startActivity(intent);
    }

    /**
     * sess_id is appended as given to the admin login address on the site, and the page opens
     * outside the app through ACTION_VIEW; only the method name is logged.
     */
    @JavascriptInterface
    public void APP_minishop_admin(String sess_id)
    {
        Log.d("ssk", "util APP_minishop_admin()");
        String mini_admin_url = "https://m.app.example/API/openmarket/admin_login.php?sess_id="+sess_id;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(mini_admin_url));
        mContext.startActivity(intent);
    }

    /**
     * Forwards to the activity's APP_popup_close and, unlike most methods here, writes no log
     * line.
     */
    @JavascriptInterface
    public void APP_popup_close()
    {
        ((MainActivity) MainActivity.mContext).APP_popup_close();
    }

    /**
     * Forwards to the activity's APP_intro_close with no arguments.
     */
    @JavascriptInterface
    public void APP_intro_close()
    {
        Log.d("ssk", "util APP_intro_close()");

        ((MainActivity) MainActivity.mContext).APP_intro_close();
    }

    /**
     * Shows the left menu only when its wrapper exists; APP_menu_right and APP_menu_bottom follow
     * the same rule for their layers.
     */
    @JavascriptInterface
    public void APP_menu_left()
    {
        Log.d("ssk", "util APP_menu_left()");
        if ( ((MainActivity) MainActivity.mContext).var_webview_left != null)
            ((MainActivity) MainActivity.mContext).var_webview_left.show();
    }

    /**
     * Shows the right menu when var_webview_right exists.
     */
    @JavascriptInterface
    public void APP_menu_right()
    {
        Log.d("ssk", "util APP_menu_right()");
        if ( ((MainActivity) MainActivity.mContext).var_webview_right != null)
            ((MainActivity) MainActivity.mContext).var_webview_right.show();
    }

    /**
     * Shows the bottom layer when var_webview_bottom exists.
     */
    @JavascriptInterface
    public void APP_menu_bottom()
    {
        Log.d("ssk", "util APP_menu_bottom()");
        if ( ((MainActivity) MainActivity.mContext).var_webview_bottom != null)
            ((MainActivity) MainActivity.mContext).var_webview_bottom.show();
    }

    /**
     * Forwards to the activity's APP_kakao_login with no arguments.
     */
    @JavascriptInterface
    public void APP_kakao_login()
    {
        Log.d("ssk", "util APP_kakao_login()");
        ((MainActivity) MainActivity.mContext).APP_kakao_login();
    }

    /**
     * Passes url, fileName and forceDownload unchanged to the activity; the log line leaves all
     * three out.
     */
    @JavascriptInterface
    public void APP_download( String url, String fileName, int forceDownload)
    {
        Log.d("ssk", "util APP_download()");
        ((MainActivity) MainActivity.mContext).APP_download(url, fileName, forceDownload);
    }

    /**
     * Turns the activity's loading indicator on; APP_inapp_payment_load does the same before a
     * purchase.
     */
    @JavascriptInterface
    public void APP_fun_loading_on()
    {
        Log.d("ssk", "util APP_fun_loading_on()");
        ((MainActivity) MainActivity.mContext).APP_fun_loading_on();
    }

    /**
     * Turns the activity's loading indicator off.
     */
    @JavascriptInterface
    public void APP_fun_loading_off()
    {
        Log.d("ssk", "util APP_fun_loading_off()");
        ((MainActivity) MainActivity.mContext).APP_fun_loading_off();
    }

    /**
     * Locks the screen to portrait through the activity.
     */
    @JavascriptInterface
    public void APP_screen_portrait()
    {
        Log.d("ssk", "util APP_screen_portrait() 세로고정");
        ((MainActivity) MainActivity.mContext).APP_screen_portrait();
    }

    /**
     * Locks the screen to landscape through the activity.
     */
    @JavascriptInterface
    public void APP_screen_landscape()
    {
        Log.d("ssk", "util APP_screen_landscape() 가로고정");
        ((MainActivity) MainActivity.mContext).APP_screen_landscape();
    }

    /**
     * Forwards all thirteen payment arguments to the activity in the same order; only a fixed
     * message is logged, not the values.
     */
    @JavascriptInterface
    public void APP_kscic_load( String type, String order_id, String amount
            , int winactivity, int orientation_sel, String quota, String fn_success, String fn_fail, String taxfree, String cardcodes
            , String echecklist, String hallemail, String zerofeekscic)
    {
        Log.d("ssk", "util APP_kscic_load() 결제/취소 호출");
        ((MainActivity) MainActivity.mContext).APP_kscic_load( type, order_id, amount
                , winactivity, orientation_sel, quota, fn_success, fn_fail, taxfree, cardcodes
                , echecklist, hallemail, zerofeekscic);
    }

    /**
     * Hands the name and value to the activity's APP_data_save without logging them.
     */
    @JavascriptInterface
    public void APP_data_save( String data_name, String data_value)
    {
        ((MainActivity) MainActivity.mContext).APP_data_save(data_name, data_value);
    }

    /**
     * Hands the name to read and the script function name to the activity's APP_data_load.
     */
    @JavascriptInterface
    public void APP_data_load( String data_name, String fn_name)
    {
        ((MainActivity) MainActivity.mContext).APP_data_load(data_name, fn_name);
    }

    /**
     * Forwards the text and image URL unchanged to the activity's APP_print_output.
     */
    @JavascriptInterface
    public void APP_print_output(String out_text, String image_url)
    {
        Log.d("ssk", "util APP_print_output("+out_text+", "+image_url+")");
        ((MainActivity) MainActivity.mContext).APP_print_output(out_text, image_url);
    }

    /**
     * Reloads the bottom layer through var_webview_bottom, the same as APP_bottom_reload but
     * without a log line.
     */
    @JavascriptInterface
    public void navigationRefresh()
    {
        ((MainActivity) MainActivity.mContext).var_webview_bottom.reload();

    }

    /**
     * Rebuilds the app's main state in a fixed order: main URL first, then the bottom menu is
     * loaded again, then device information is sent to the server.
     */
    @JavascriptInterface
    public void resurrection()
    {
        // 메인 URL 연결
        ((MainActivity) MainActivity.mContext).var_webview_main.go_url(((MainActivity) MainActivity.mContext).app_main_url);
        // 하단메뉴 다시 Load
        ((MainActivity) MainActivity.mContext).var_webview_bottom.load();
        // 장비 정보를 서버에 전송한다.
        ((MainActivity) MainActivity.mContext).sendDeviceInfomationToServer();
    }

    /**
     * Sends device information only when checkNetwork reports a connection; otherwise shows a
     * single-button dialog with the network-disconnected message from resources.
     */
    @JavascriptInterface
    public void deviceRegister(String callback) {

        if(((MainActivity) MainActivity.mContext).checkNetwork()) {
            ((MainActivity) MainActivity.mContext).sendDeviceInfomationToServer();
        } else {
            ((MainActivity) MainActivity.mContext).dialog_single(mContext.getResources().getString(R.string.error_networkDisconnect));
        }
    }

    // 배터리 잔량(%)을 지정한 웹뷰의 자바스크립트 함수로 전달
    @JavascriptInterface
    public void APP_power_more( final String webview_name, final String javascript_fn_name)
    {
        Log.d("ssk", "util APP_power_more("+webview_name+","+javascript_fn_name+")");

        // Posted to handler like APP_get_window_name because it loads a javascript: URL into a
        // WebView; both methods share MainActivity.select_webview and clear it before and after
        // use.
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.select_webview = null;

                // Same name-to-WebView mapping as APP_get_window_name, but without the screen-on
                // check, so the reply is sent even with the display off.
                if ( webview_name.equals("APP") )
                    MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview;
                else if ( webview_name.equals("APP_BOTTOM_MENU") )
                    MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview_bottom;
                else if ( webview_name.equals("APP_LEFT_MENU") )
                    MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview_left;
                else if ( webview_name.equals("APP_RIGHT_MENU") )
                    MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview_right;
                else if ( webview_name.equals("APP_RIGHT1_PAGE") )
                    MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview_right1_page;
                else if ( webview_name.equals("APP_RIGHT2_PAGE") )
                    MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview_right2_page;
                else if ( webview_name.equals("APP_RIGHT3_PAGE") )
                    MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview_right3_page;
                else if ( webview_name.equals("APP_RIGHT4_PAGE") )
                    MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview_right4_page;
                else if ( webview_name.equals("APP_RIGHT5_PAGE") )
                    MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview_right5_page;
                else if ( webview_name.equals("APP_RIGHT6_PAGE") )
                    MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview_right6_page;
                else if ( webview_name.equals("APP_OUTSITE_PAGE") )
                    MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview_outsite_page;
                else if ( webview_name.equals("APP_BOTTOM_MENU_BAR") )
                    MainActivity.select_webview = ((MainActivity) MainActivity.mContext).webview_bottom_menu;

                // registerReceiver with a null receiver returns the current sticky
                // ACTION_BATTERY_CHANGED intent without registering anything, giving a one-time
                // battery reading.
                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                Intent batteryStatus = ((MainActivity) MainActivity.mContext).registerReceiver(null, ifilter);
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Percentage is level divided by scale, times 100, truncated by the int cast:
                // level 3 of scale 4 gives "75", and level 1 of scale 3 gives 33.33 and thus "33".
                float batteryPct = (float)level / (float)scale;
                String result = String.valueOf((int)(batteryPct * 100));

                String javascript_name = "";
                // Same js_fn_name gate as APP_get_window_name; for "onBattery" at 75 percent the
                // loaded URL is "javascript:onBattery('75')".
                if (MainActivity.select_webview != null && js_fn_name(javascript_fn_name)) {
                    javascript_name = "javascript:" + javascript_fn_name + "('" + result + "')";
                    Log.d("ssk", " " + webview_name + " : " + javascript_name);
                    MainActivity.select_webview.loadUrl(javascript_name);
                }

                MainActivity.select_webview = null;
            }
        });
    }

    /* 화면 네비게이션 키 보이게 */
    @JavascriptInterface
    public void APP_sys_menu_show()
    {
        Log.d("ssk", "util APP_sys_menu_show()");
        // Posted to handler because window flags and layout belong to the UI thread.
        // setSystemUiVisibility replaces the whole flag set, so leaving only LAYOUT_STABLE drops
        // any hide-navigation or fullscreen flags set earlier; view_resize then lets the activity
        // fit its layers to the new space.
        handler.post(new Runnable() {
            @Override
            public void run() {
                View decorView = ((MainActivity) MainActivity.mContext).getWindow().getDecorView();
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                ((MainActivity) MainActivity.mContext).view_resize();
            }
        });
    }

    /* 화면 네비게이션 키 숨기게 */
    @JavascriptInterface
    public void APP_sys_menu_hide()
    {
        // Leaves hiding the system navigation to the activity's APP_sys_menu_hide, without posting
        // to handler.
        Log.d("ssk", "util APP_sys_menu_hide()");
        ((MainActivity) MainActivity.mContext).APP_sys_menu_hide();
    }

    /**
     * Calls the activity's APP_sys_menu_show to bring the system navigation back; the activity is
     * not finished here.
     */
    @JavascriptInterface
    public void APP_finish()
    {
        Log.d("ssk", "util APP_finish()");

        ((MainActivity) MainActivity.mContext).APP_sys_menu_show();
    }

	@JavascriptInterface
	public File img_upload_send( final String filePath) {
        return null;
	}

    // 다른 웹뷰에서 부를 자바스크립트 함수 이름 (이름.이름 형태만, 스크립트는 안 됨)
    static boolean js_fn_name(String name) {
        // Accepts one identifier or several joined by dots, each starting with a letter, "_" or
        // "$": "app.onBattery" and "$cb" pass, while "cb()", "a..b", "1cb" and null fail, so an
        // accepted name can be placed directly before "(" in a javascript: URL.
        return name != null && name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    }
}
