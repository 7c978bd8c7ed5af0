/*
 * Checks the movie player, background sounds and downloads that the main activity starts. Movies
 * are started through Start.line commands and the player is read back with Start.top() or
 * Start.activities; sounds and downloads go through the bridge and are checked on Robolectric's
 * MediaPlayer and DownloadManager shadows. saved() gives the path where a downloaded file is
 * expected, which APP_sound_on also looks at first.
 */
package com.selronix.hunting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.selronix.hunting.start.Start;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The video player, the sounds and the downloads. */
public class MediaTest extends AppTest {
    static final String SOUND = "https://m.app-host.example/sound/bell.mp3";

    /**
     * For example, saved("bell.mp3") is the external storage root plus Download/hunting/bell.mp3.
     */
    static File saved(String name) {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/hunting/" + name);
    }

    @Test
    public void movie_plays_to_its_end_and_closes() throws Exception {
        String report = Start.line("APP_movie_play|/movie/a.mp4");
        assertTrue(report, report.contains("activity started: .ExoVideoPlayerActivity Bundle[{mov_url=https://m.app.example/movie/a.mp4}]"));
        Activity player = Start.top();
        assertEquals(ExoVideoPlayerActivity.class, player.getClass());
        Start.line("wait|3000"); // 3초짜리 영상 (Start 의 MediaInfo)
        assertTrue(player.isFinishing());
    }

    @Test
    public void screen_off_pauses_the_movie_and_screen_on_plays_it_again() throws Exception {
        // The create listener records the MediaPlayer the player makes; it is cleared straight
        // after so no later player gets recorded.
        final List<MediaPlayer> created = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        Start.line("APP_movie_play|/movie/a.mp4");
        ShadowMediaPlayer.setCreateListener(null);
        ActivityController<? extends Activity> player = Start.activities.get(Start.activities.size() - 1);
        // pause().stop() is the screen going off and restart().resume() it coming back; two rounds
        // show the cycle can repeat on the same player.
        for (int i = 0; i < 2; i++) {
            player.pause().stop();
            assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(created.get(0)).getState());
            player.restart().resume();
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(created.get(0)).getState());
        }
    }

    @Test
    public void done_closes_the_player_and_a_full_url_stays_as_it_is() throws Exception {
        // A full URL goes through to mov_url unchanged.
        String report = Start.line("APP_movie_play|https://cdn.example/b.mp4");
        assertTrue(report, report.contains("mov_url=https://cdn.example/b.mp4"));
        Activity player = Start.top();
        Start.line("click|doneButton");
        assertTrue(player.isFinishing());
    }

    @Test
    public void a_tap_shows_the_done_button_and_closes_the_right1_layer_and_player() throws Exception {
        // A right1 page is opened first so the tap can be seen closing it together with the
        // player.
        bridge.APP_inweb_url("영상", "/movie.htm");
        Start.line("APP_movie_play|/movie/a.mp4");
        Activity player = Start.top();
        View done = player.findViewById(R.id.doneButton);
        // A single ACTION_UP at (0, 0) on player_view counts as the tap.
        player.findViewById(R.id.player_view).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(View.GONE, main.mRight1_layout.getVisibility());
        assertTrue(player.isFinishing());
    }

    @Test
    public void sound_on_loops_on_mediaPlayer_from_the_saved_file_or_the_url() throws Exception {
        // Flag "1" loops on the activity's own mediaPlayer; with no saved file yet, the data
        // source is the URL itself.
        bridge.APP_sound_on(SOUND, "1");
        assertTrue(main.mediaPlayer.isLooping());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(main.mediaPlayer).getState());
        assertEquals(DataSource.toDataSource(SOUND), shadowOf(main.mediaPlayer).getDataSource());
        bridge.APP_sound_off();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(main.mediaPlayer).getState());

        // Once the saved file exists, the same call plays the local path instead of the URL.
        File file = saved("bell.mp3");
        file.getParentFile().mkdirs();
        file.createNewFile();
        bridge.APP_sound_on(SOUND, "1");
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(main.mediaPlayer).getDataSource());
    }

    @Test
    public void sound_once_plays_on_its_own_player() throws Exception {
        final List<MediaPlayer> created = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        // Flag "0" leaves main.mediaPlayer null and makes exactly one separate, non-looping
        // player.
        bridge.APP_sound_on(SOUND, "0");
        ShadowMediaPlayer.setCreateListener(null);
        assertNull(main.mediaPlayer);
        assertEquals(1, created.size());
        assertFalse(created.get(0).isLooping());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(created.get(0)).getState());
        // Waiting 3000 ms lets the one-shot sound reach its end.
        Start.line("wait|3000");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created.get(0)).getState()); // 끝나면 놓아준다
    }

    @Test
    public void download_enqueues_a_new_file_and_again_only_when_forced() throws Exception {
        ShadowDownloadManager downloads = shadowOf(main.getSystemService(DownloadManager.class));
        // With flag 0 and no saved file, one request is queued for the URL with the saved path as
        // its destination.
        bridge.APP_download(SOUND, "bell.mp3", 0);
        assertEquals(1, downloads.getRequestCount());
        assertEquals(Uri.fromFile(saved("bell.mp3")), shadowOf(downloads.getRequest(0)).getDestination());
        assertEquals(Uri.parse(SOUND), shadowOf(downloads.getRequest(0)).getUri());

        // With the file there, flag 0 queues nothing more and flag 1 queues again.
        saved("bell.mp3").createNewFile(); // 받은 파일이 있을 때
        bridge.APP_download(SOUND, "bell.mp3", 0);
        assertEquals(1, downloads.getRequestCount());
        bridge.APP_download(SOUND, "bell.mp3", 1);
        assertEquals(2, downloads.getRequestCount());
    }
}
