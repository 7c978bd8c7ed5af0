/*
 * Plays the video URL passed in the mov_url extra in an ExoPlayer view. Playback starts once the
 * media is prepared, pauses in onStop, resumes in onStart, and the player is released in
 * onDestroy. Any touch hides MainActivity's var_webview_right1_page and closes the screen. The
 * activity also closes when playback ends, when the user leaves, or from the done button. A tap
 * toggles the done button and the controls, and a Runnable hides them again two seconds after they
 * are shown.
 */
package com.selronix.hunting;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ExoVideoPlayerActivity extends Activity {
    private PlayerView playerView;
    private SimpleExoPlayer player;
    Button doneButton;
    /**
     * Together with mRunnable, hides the controls two seconds after they are shown; a new Handler
     * is created on each show.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_video_player);

        Log.d("ssk", "ExoVideoPlayerActivity  onCreate()  실행");
        //화면 안꺼지게 하기
        ExoVideoPlayerActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playerView = findViewById(R.id.player_view);
        doneButton = findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ssk", "동영상 종료 버튼 클릭 ");
                finish();
            }
        });

        // The launching intent must carry mov_url, because Uri.parse needs a string to parse.
        Uri uri = Uri.parse(getIntent().getStringExtra("mov_url"));
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector());
        playerView.setPlayer(player);
        // The user agent sent with media requests is built from the app name.
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
        ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(factory).createMediaSource(uri);
        player.prepare(mediaSource);
        // Playback begins as soon as the media is ready, without waiting for a tap.
        player.setPlayWhenReady(true);
        player.addListener(new PlayerEventListener());

        playerView.setControllerAutoShow(false);
        // A timeout of 0 keeps the controller from hiding itself, so hiding is left to mRunnable
        // and to taps.
        playerView.setControllerShowTimeoutMs(0);
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // mall_id is the constant "hunting", so this branch runs on every touch event: it
                // casts the static MainActivity.mContext, hides that page and finishes.
                if(Common.mall_id.equals("hunting")) {
                    MainActivity mContext = (MainActivity) MainActivity.mContext;

                    mContext.var_webview_right1_page.hide();
                    finish();
                }

                // Only ACTION_UP toggles, so one tap flips the visibility once rather than on both
                // the down and up events.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 화면 클릭했을 때 이벤트
                    if (doneButton.getVisibility() == View.VISIBLE) {
                        doneButton.setVisibility(View.INVISIBLE);
                        playerView.hideController();
                        // Cancels the pending auto-hide so it does not fire after a manual hide.
                        mHandler.removeCallbacks(mRunnable);
                    } else {
                        doneButton.setVisibility(View.VISIBLE);
                        playerView.showController();

                        mHandler = new Handler();
                        // Hides the button and the controls again after 2000 ms, unless a tap
                        // cancels it first.
                        mHandler.postDelayed(mRunnable, 2000);
                    }
                }
                // Returning true consumes every touch, so PlayerView's own tap handling does not
                // run.
                return true;
            }
        });

        // Assigned after the touch listener is registered; this works because the listener reads
        // mRunnable only when a touch arrives.
        mRunnable = new Runnable() {
            public void run() {
                doneButton.setVisibility(View.INVISIBLE);
                playerView.hideController();
            }
        };
        playerView.hideController();
    }

    @Override
    protected void onStart() {
        Log.d("ssk", "ExoVideoPlayerActivity onStart() ");
        player.setPlayWhenReady(true); // 화면이 다시 켜지면 이어서 재생
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d("ssk", "ExoVideoPlayerActivity onStop() ");
        player.setPlayWhenReady(false); // 화면이 꺼지면 멈춤 (플레이어는 onDestroy 에서 놓아준다)
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d("ssk", "ExoVideoPlayerActivity onDestroy() ");
        playerView.setPlayer(null);
        // release frees the player's resources, and the field is cleared because a released player
        // cannot be used again.
        player.release();
        player = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d("ssk", "ExoVideoPlayerActivity onPause() ");
        // Every pause locks the orientation to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("ssk", "ExoVideoPlayerActivity onResume()  ");
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        Log.d("ssk", "ExoVideoPlayerActivity onUserLeaveHint() 홈버튼 클릭 ");
        // Pressing home or switching apps closes the player instead of leaving it in the
        // background.
        finish();
        super.onUserLeaveHint();
    }

    @Override
    public void onBackPressed() {
        Log.d("ssk", "ExoVideoPlayerActivity onUserLeaveHint() 백버튼 클릭 ");
        super.onBackPressed();
    }

    /**
     * Closes the screen once playback reaches STATE_ENDED, so a finished video needs no tap.
     */
    private class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_ENDED) {
                finish();
            }
        }
    }

}
