/*
 * Shows an incoming push message as a title-less screen that can appear over the lock screen and
 * switch the display on. Title, message, image URL and link arrive as intent extras. An image URL
 * starts a background download whose bitmap, once decoded, replaces the text message. While the
 * screen opens, web views already showing in the running MainActivity (reached through its static
 * mContext) are reloaded. The OK button sends the link into that running MainActivity and brings
 * the app forward, and if that throws it starts MainActivity with the link as extras.
 */
package com.selronix.hunting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PushActivity extends Activity {

    CheckBox chk1;
    CheckBox chk2;
    CheckBox chk3;
    View push_acc_layout;

    // 이미지 서버에서 불러오기----------------------------------------------
    private push_img_load_back task_push;
    /**
     * Written on the background thread by the download task. It stays null when the connection or
     * the decode fails, and a null result leaves the text message showing.
     */
    private Bitmap bmImg_push;
    /**
     * Takes the image URL as its only argument and returns the decoded bitmap. onPostExecute then
     * gets that bitmap on the UI thread.
     */
    private class push_img_load_back extends AsyncTask<String, Integer, Bitmap> { // 푸시메세지에 이미지 불러오기
        @Override
        protected Bitmap doInBackground(String... params) {
          Log.e("ssk", "푸시메세지에 이미지 불러오기 시작 1 " + params[0]);
            try {
                String url_str = params[0];
                URL url = new URL(url_str);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // HttpURLConnection already defaults doInput to true, so this line only states
                // that the response body will be read.
                con.setDoInput(true); //URL 로 부터 응답받는 스트림은 입력스트림이므로 setDoInput 을 true 로 설정한다.
                con.connect(); //이미지경로에 접속하기

                InputStream is = con.getInputStream();
                // decodeStream returns null when the response is not a decodable image. That null
                // reaches onPostExecute the same way a failed download does.
                bmImg_push = BitmapFactory.decodeStream(is);
                is.close();
                con.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("ssk", "push 이미지 load 실패 " + e);
            }
            return bmImg_push;
        }
        /**
         * The parameter shadows the field of the same name. Both hold the value doInBackground
         * returned.
         */
        protected void onPostExecute(Bitmap bmImg_push) {
          Log.e("ssk", "푸시메세지에 이미지 불러오기 시작 2");
            if (bmImg_push == null) return; // 이미지를 못 받으면 메세지를 그대로 보인다
            TextView push_message_obj = findViewById(R.id.push_message); // 푸시 메세지 숨기기
            // Setting the text size to 0 shrinks the view. INVISIBLE alone would keep the text's
            // layout space, so the image would not take the message's place.
            push_message_obj.setTextSize(0); push_message_obj.setVisibility(View.INVISIBLE);

            ImageButton img = findViewById(R.id.push_img);
            img.setImageBitmap(bmImg_push); img.setVisibility(View.VISIBLE);
        }
    }
    //----------------------------------------------



    public static Activity myPushActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("PushActivity", "onCreate");

        super.onCreate(savedInstanceState);
        // Exposes the live instance through a static field. It is reassigned every time a new
        // PushActivity is created.
        myPushActivity = this;
        // requestWindowFeature must run before setContentView, otherwise the framework throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with the next flag, this lets the message show on top of the keyguard and wakes
        // the screen when it opens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_push);

        String push_img_url = getIntent().getStringExtra("push_img_url");
        // Treats null, an empty string and the literal text "null" all as "no image", so a sender
        // that puts the word null into the extra causes no download.
        if(push_img_url == null || push_img_url.equals("") || push_img_url.equals("null")) { // 이미지가 없는 경우
        } else { // 이미지가 있는 경우

            //푸시메세지에 이미지 불러오기
            task_push = new push_img_load_back();
            task_push.execute(push_img_url); // 서버에서 푸쉬메세지에 이미지 불러오기
        }
        // push_title is effectively final, and the OK listener below captures it for the in-app
        // link and the fallback extras.
        String push_title = getIntent().getStringExtra("push_title"); // 푸쉬메세지의 타이틀 입력
        // Declared final so the anonymous click listener can read it.
        final String push_link_url = getIntent().getStringExtra("push_link_url"); // 푸쉬메세지의 연결 링크 주소 입력

        TextView push_title_obj = findViewById(R.id.push_title);
        // Uses the same three-way empty check as the image URL. Any of those three values falls
        // back to the app_name string resource.
        if(push_title == null || push_title.equals("") || push_title.equals("null")) {
            push_title_obj.setText(R.string.app_name);
        } else {
            push_title_obj.setText(push_title);
        }

        TextView push_message_obj = findViewById(R.id.push_message);
        // Sets the normal size here because the image task only finishes after onCreate returns.
        // Only a successful decode then drops the size to 0.
        push_message_obj.setTextSize(16);
        push_message_obj.setText(getIntent().getStringExtra("push_msg"));


        Button buttonOk = findViewById(R.id.push_ok);
        // Only when Common.mall_id is "smarthome", the main web view of the running MainActivity
        // is reloaded. If mContext is null or not a MainActivity, the empty catch skips the reload
        // without any message.
        if(Common.mall_id.equals("smarthome")) {
            try { // 앱이 실행중이면 메인 페이지 새로고침  --------------------------------------------------------------------------------------------------------
                Log.d("PushActivity", " APP 메인 새로고침   ");
                {
                    MainActivity main_Activity = (MainActivity) MainActivity.mContext;
                    main_Activity.var_webview_main.reload();
                }
            } catch (Exception e) { }
        }

        // Checks each of the six right-hand web views. Each one is reloaded only if its current
        // URL starts with the push log list page address.
        try{// 푸시 헤더 메뉴 페이지 오픈해 있는 경우엔 각 페이지 push_list.htm 새로고침 -----------------------------------------------------------------
            {
                MainActivity main_Activity = (MainActivity) MainActivity.mContext;
                if(main_Activity.webview_right1_page != null) {
                    String web_url = main_Activity.webview_right1_page.getUrl().toString();
                    if(web_url.startsWith("https://m.app-host.example/APP/push_log_list.htm")) { // 푸시 리스트 페이지면 새로고침
                        Log.d("PushActivity", " APP push_list 새로고침 right1 "+web_url);
                        main_Activity.webview_right1_page.reload();
                    }
                } if(main_Activity.webview_right2_page != null) {
                    String web_url = main_Activity.webview_right2_page.getUrl().toString();
                    if(web_url.startsWith("https://m.app-host.example/APP/push_log_list.htm")) { // 푸시 리스트 페이지면 새로고침
                        Log.d("PushActivity", " APP push_list 새로고침 right2 ");
                        main_Activity.webview_right2_page.reload();
                    }
                } if(main_Activity.webview_right3_page != null) {
                    String web_url = main_Activity.webview_right3_page.getUrl().toString();
                    if(web_url.startsWith("https://m.app-host.example/APP/push_log_list.htm")) { // 푸시 리스트 페이지면 새로고침
                        Log.d("PushActivity", " APP push_list 새로고침 right3 ");
                        main_Activity.webview_right3_page.reload();
                    }
                } if(main_Activity.webview_right4_page != null) {
                    String web_url = main_Activity.webview_right4_page.getUrl().toString();
                    if(web_url.startsWith("https://m.app-host.example/APP/push_log_list.htm")) { // 푸시 리스트 페이지면 새로고침
                        Log.d("PushActivity", " APP push_list 새로고침 right4 ");
                        main_Activity.webview_right4_page.reload();
                    }
                } if(main_Activity.webview_right5_page != null) {
                    String web_url = main_Activity.webview_right5_page.getUrl().toString();
                    if(web_url.startsWith("https://m.app-host.example/APP/push_log_list.htm")) { // 푸시 리스트 페이지면 새로고침
                        Log.d("PushActivity", " APP push_list 새로고침 right5 ");
                        main_Activity.webview_right5_page.reload();
                    }
                } if(main_Activity.webview_right6_page != null) {
                    String web_url = main_Activity.webview_right6_page.getUrl().toString();
                    if(web_url.startsWith("https://m.app-host.example/APP/push_log_list.htm")) { // 푸시 리스트 페이지면 새로고침
                        Log.d("PushActivity", " APP push_list 새로고침 right6 ");
                        main_Activity.webview_right6_page.reload();
                    }
                }
            }
        } catch (Exception e) { }
// ---------------------------------------------------------------------------------------------------

        buttonOk.setOnClickListener(new View.OnClickListener() { // 푸시 확인버튼 눌렀을때
            @Override
            public void onClick(View view) {
                    //푸시 메세지를 눌렀을 때
                    if(push_link_url == null || push_link_url.equals("") || push_link_url.equals("null")) { // 링크 주소가 없을 경우엔 메인 페이지로 연결
                      Log.d("PushActivity", " 실행 1 ");
                        Intent intent = new Intent(PushActivity.this, MainActivity.class);
                        startActivity(intent);
                    } else { // 링크 주소가 있다면 실행 중인 앱 페이지로 넘김 접속한다.
                        try {
                          Log.d("PushActivity", " 실행 2  APP_inweb_url(push_title,push_link_url)  ");
                            //인앱 페이지 연결  --------------------------------------------------------------------------------------------------------
                            {
                                // Hands the title and link to the already running MainActivity, so
                                // the page opens in its existing in-app view.
                                MainActivity main_Activity = (MainActivity) MainActivity.mContext;
                                main_Activity.APP_inweb_url(push_title, push_link_url);
                            }

                            //맨앞으로 앱 보내기 --------------------------------------------

                            PackageManager pm = getPackageManager();
                            ApplicationInfo ai = null;
                            // A NameNotFoundException is ignored and leaves ai null for the next
                            // line.
                            try { ai = pm.getApplicationInfo("com.selronix.hunting", PackageManager.GET_META_DATA); } catch (PackageManager.NameNotFoundException e) {}
                            final String applicationName = pm.getApplicationLabel(ai).toString(); // 앱 이름 가져오기
                            // getLaunchIntentForPackage returns the app's launcher intent, and
                            // starting it brings the existing app task to the front.
                            Intent intent=pm.getLaunchIntentForPackage("com.selronix.hunting"); // 이 패키지 이름을 가진 앱 실행 -> 메인 페이지 실행
                            startActivity(intent); // 앱 띄우기
                        } catch (Exception e) { // 앱이 미 실행 중일 경우엔 바로 인앱 오픈 시킨다.
                          Log.d("PushActivity", " 실행 3   ");
                            Intent intent = new Intent(PushActivity.this, MainActivity.class);
                            intent.putExtra("push_title", push_title); // 인앱 연결 타이틀
                            intent.putExtra("push_link_url", push_link_url); // 인앱 연결 링크 주소

                            startActivity(intent);
                        }

                    }

                // Runs after every branch, so the push screen always closes once OK is handled.
                finish(); // 액티비티 종료
            }
        });

        Button buttonCancel = findViewById(R.id.push_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() { // 푸시 취소버튼 눌렀을때
            @Override
            public void onClick(View view) {
                // Closes the screen without starting anything or touching the web views.
                finish();
            }
        });

    }
}
