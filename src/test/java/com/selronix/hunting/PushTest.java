/*
 * Sends push messages through Start.line's "push|key=value|..." command and checks what follows:
 * the notification posted under MainActivity._noti_seq and, when popup_alarm_yn is 1, the
 * PushActivity popup and where its buttons lead. push() builds that command from five values,
 * giving sound_yn and vibrate_yn the same value, and notification() reads a posted notification
 * back by id from Robolectric's NotificationManager shadow. Tests read _noti_seq before pushing,
 * because the notification takes the current value as its id and the counter then rises by one.
 */
package com.selronix.hunting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.TextView;

import com.selronix.hunting.start.Start;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A push arrives (AramFirebaseMessagingService, AramNotification) and PushActivity shows it. */
public class PushTest extends AppTest {
    static final String LINK = "https://m.app-host.example/APP/sale.htm";

    /**
     * For example, push("공지", "", "", "1", "0") gives push|push_title=공지|push_msg=세일
     * 시작|push_img_url=|push_link_url=|push_log_idx=7|sound_yn=1|vibrate_yn=1|popup_alarm_yn=0.
     */
    static String push(String title, String img, String link, String sound_vibrate, String popup) throws Exception {
        return Start.line("push|push_title=" + title + "|push_msg=세일 시작|push_img_url=" + img + "|push_link_url=" + link
                + "|push_log_idx=7|sound_yn=" + sound_vibrate + "|vibrate_yn=" + sound_vibrate + "|popup_alarm_yn=" + popup);
    }

    static Notification notification(int id) {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void text_push_posts_a_notification_with_the_next_id() throws Exception {
        int id = MainActivity._noti_seq;
        push("공지", "", "", "1", "0");
        Notification notification = notification(id);
        // A push without an image goes to channel push_txt_a; sound and vibrate at 1 give the
        // default notification sound and a {1000, 1000} vibration.
        assertEquals("push_txt_a", notification.getChannelId());
        assertEquals("공지", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("세일 시작", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), notification.sound);
        assertArrayEquals(new long[]{1000, 1000}, notification.vibrate);
        assertEquals(id + 1, MainActivity._noti_seq);
        assertSame(main, Start.top()); // popup_alarm_yn 0 : 팝업 없음

        // At 0 there is no sound and the vibration is {0}; tapping the notification is expected to
        // open MainActivity.
        push("조용히", "", "", "0", "0");
        assertNull(notification(id + 1).sound);
        assertArrayEquals(new long[]{0}, notification(id + 1).vibrate);
        Intent tap = shadowOf(notification(id + 1).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void push_without_the_image_and_flag_keys_still_notifies() throws Exception {
        int id = MainActivity._noti_seq;
        // Only the title and message are given; the missing keys must not stop the text
        // notification or bring up a popup.
        Start.line("push|push_title=공지|push_msg=세일 시작");
        assertEquals("push_txt_a", notification(id).getChannelId());
        assertSame(main, Start.top());
    }

    @Test
    public void image_push_downloads_the_picture() throws Exception {
        int id = MainActivity._noti_seq;
        // An image URL switches to channel push_img_a and puts the fetched picture into
        // EXTRA_PICTURE.
        push("사진", "https://m.app-host.example/www/push.png", "", "0", "0");
        Notification notification = notification(id);
        assertEquals("push_img_a", notification.getChannelId());
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void popup_shows_the_title_and_message_or_the_image() throws Exception {
        // An empty title falls back to the app name, and with no image the image view is gone.
        push("", "", "", "0", "1");
        Activity popup = Start.top();
        assertEquals(PushActivity.class, popup.getClass());
        assertEquals(popup.getString(R.string.app_name), ((TextView) popup.findViewById(R.id.push_title)).getText().toString());
        assertEquals("세일 시작", ((TextView) popup.findViewById(R.id.push_message)).getText().toString());
        assertEquals(View.GONE, popup.findViewById(R.id.push_img).getVisibility());

        push("사진", "https://m.app-host.example/www/push.png", "", "0", "1");
        popup = Start.top();
        assertEquals("사진", ((TextView) popup.findViewById(R.id.push_title)).getText().toString());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.push_img).getVisibility());
        // The message view is INVISIBLE, not GONE, when the image shows.
        assertEquals(View.INVISIBLE, popup.findViewById(R.id.push_message).getVisibility());
    }

    @Test
    public void ok_without_a_link_opens_the_app_and_cancel_only_closes() throws Exception {
        push("공지", "", "", "0", "1");
        Activity popup = Start.top();
        String report = Start.line("click|push_ok");
        assertTrue(report, report.contains("activity started: .MainActivity"));
        assertTrue(popup.isFinishing());

        push("공지", "", LINK, "0", "1");
        popup = Start.top();
        // Cancel closes the popup without starting anything, so the link is never opened and
        // right1 stays hidden.
        report = Start.line("click|push_cancel");
        assertTrue(popup.isFinishing());
        assertTrue(report, !report.contains("activity started"));
        assertEquals(View.GONE, main.mRight1_layout.getVisibility());
    }

    @Test
    public void ok_with_a_link_opens_it_in_the_running_app() throws Exception {
        push("세일", "", LINK, "0", "1");
        String report = Start.line("click|push_ok");
        // OK with a link loads it into right1 of the running main activity and shows that layer.
        assertEquals(LINK, url(main.webview_right1_page));
        assertEquals(View.VISIBLE, main.mRight1_layout.getVisibility());
        assertTrue(report, report.contains("activity started: .MainActivity")); // 앱을 앞으로
    }

    @Test
    public void ok_with_a_link_starts_the_app_on_that_link_when_it_does_not_run() throws Exception {
        push("세일", "", LINK, "0", "1");
        // With mContext null, OK is expected to start a second MainActivity, which opens the link
        // on right1 under the push title.
        MainActivity.mContext = null; // 앱 프로세스가 없을 때
        Start.line("click|push_ok");
        MainActivity started = Start.main();
        assertNotNull(started);
        assertTrue(started != main);
        assertEquals(LINK, url(started.webview_right1_page));
        assertEquals("세일", ((TextView) started.mRight1_layout.findViewById(R.id.page_title)).getText().toString());
    }

    @Test
    public void arriving_popup_reloads_an_open_push_log_page() throws Exception {
        // push_log fills right1 and the other page right2; an arriving popup push reloads only the
        // push log page.
        bridge.push_log();
        bridge.APP_inweb_url("다른", "/other.htm");
        push("공지", "", "", "0", "1");
        assertEquals(1, shadowOf(main.webview_right1_page).getReloadInvocations());
        assertEquals(0, shadowOf(main.webview_right2_page).getReloadInvocations());
    }
}
