/*
 * Builds and posts a status-bar notification from one Push_Data, all from the constructor. On Oreo
 * and later, a payload with an image URL goes through an AsyncTask that downloads the picture and
 * posts a big-picture notification on channel "push_img_a". Without an image URL,
 * send_noti_with_bigtext posts a big-text notification on "push_txt_a" at once. Below Oreo,
 * generateNotification downloads any image itself and posts without a channel. Every notification
 * opens MainActivity and takes its id from MainActivity._noti_seq. When popup_alarm_yn is "1",
 * PushActivity is started as well.
 */
package com.selronix.hunting;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.selronix.hunting.model.Push_Data;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Wraps the caller's context, so getResources, getSystemService and getApplicationContext,
 * including calls from the inner classes, resolve against it.
 */
public class AramNotification extends ContextWrapper {
    public static final String PRIMARY_CHANNEL = "default";
    private NotificationManager manager = null;
    /**
     * Payload for this one notification, read by every posting path and by the popup step.
     */
    Push_Data _push_data;
    private Context _ctx;
    /**
     * Launcher icon decoded once in the constructor; only the below-Oreo path uses it, while the
     * image path uses the downloaded picture as large icon.
     */
    private Bitmap _large_icon;

    public AramNotification(Context base, Push_Data push_data) {
        super(base);
        _ctx = base;
        _push_data = push_data;
        _large_icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Log.e("ssk", "AramNotification 시작");

        // Oreo and later need a notification channel, so both of those paths create one; older
        // releases go to generateNotification, which needs none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // An empty URL counts as no image, so "" takes the text path just like null.
            if (_push_data.push_img_url != null && _push_data.push_img_url.length() > 0) {
                // The download runs off the main thread and the notification is posted later from
                // onPostExecute, so it can appear after the popup below has already started.
                new send_noti_with_img().execute();
            } else {
                // All the work happens synchronously in this constructor; the object itself is
                // discarded.
                new send_noti_with_bigtext();
            }
        } else {
            generateNotification();
        }

        // Checked with "1".equals, so a missing flag (null) means no popup.
        if ("1".equals(_push_data.popup_alarm_yn)) {
            Log.e("ssk", "AramNotification 팝업 푸시 띄우기  ");
            Intent popup_intent = new Intent(base, PushActivity.class);
            // NEW_TASK is needed because the context may be a service rather than an activity;
            // together with CLEAR_TASK, any existing task for PushActivity is cleared before it
            // starts.
            popup_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            popup_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            popup_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The popup receives the text fields and both URLs; the sound, vibrate and popup flags
            // are not passed on.
            popup_intent.putExtra("push_msg", _push_data.push_msg);
            popup_intent.putExtra("push_log_idx", _push_data.push_log_idx);
            popup_intent.putExtra("push_title", _push_data.push_title);
            popup_intent.putExtra("push_img_url", _push_data.push_img_url);
            popup_intent.putExtra("push_link_url", _push_data.push_link_url);
            _ctx.startActivity(popup_intent);
        }
    }


    /**
     * Posts one notification without a channel for releases below Oreo; it is called directly from
     * the constructor, so any image download here finishes before the method continues.
     */
    void generateNotification() {
        Log.d("ssk", "generateNotification() 오레오 미만인경우 푸시 알림  ");
        Intent intent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification built here resolves to
        // the same PendingIntent that opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);


        Bitmap bigPicture = null;
        // When there is no URL or the download throws, bigPicture stays null and the notification
        // is still built with text and icons.
        if (_push_data.push_img_url != null && !_push_data.push_img_url.equals("")) {
            try {
                URL url = new URL(_push_data.push_img_url);
                InputStream input = (InputStream) url.getContent();
                bigPicture = BitmapFactory.decodeStream(input);
                input.close();
                Log.e("ssk", "fn_noti_img_url 다운로드 성공 ");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(_push_data.push_title);
        bigPictureStyle.setSummaryText(_push_data.push_msg);
        bigPictureStyle.bigPicture(bigPicture);
        bigPictureStyle.bigLargeIcon(_large_icon);    //펼쳤을때 왼쪽 아이콘

        // Type 0 is none of the ringtone, notification or alarm types; only sound_yn "1" selects
        // the default notification sound.
        Uri soundUri = RingtoneManager.getDefaultUri(0);
        if ("1".equals(_push_data.sound_yn)) {
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        // A vibration pattern is a start delay followed by alternating on and off times in ms: {0}
        // vibrates nothing, and {100, 100} waits 100 ms, then vibrates for 100 ms.
        long[] vibratePattern = {0};
        if ("1".equals(_push_data.vibrate_yn)) {
            vibratePattern = new long[]{100, 100};
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(_push_data.push_title)
                .setContentText(_push_data.push_msg)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(_large_icon)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent)
                .setVibrate(vibratePattern)
                .setStyle(bigPictureStyle);

        Notification notification = notificationBuilder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Post-incrementing the shared counter gives each post its own id, so a new push adds an
        // entry instead of replacing the previous one.
        notificationManager.notify(MainActivity._noti_seq++, notification);
    }


    /**
     * Downloads push_img_url on a background thread, then posts the image notification from the
     * main thread; execute is called with no params because the URL is read from the outer
     * payload.
     */
    class send_noti_with_img extends AsyncTask<String,Void,Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                URL url = new URL(_push_data.push_img_url);
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input  = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                return bitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Any URL or IO failure yields null, which onPostExecute then uses as both the picture
            // and the large icon.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // The channel API exists only from Oreo on; the constructor starts this task only on
            // those releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // createNotificationChannel accepts an id that already exists, so each push can
                // repeat this step while image pushes stay on their own channel.
                NotificationChannel notificationChannel = new NotificationChannel("push_img_a", "이벤트 알림", NotificationManager.IMPORTANCE_DEFAULT);

                notificationManager.createNotificationChannel(notificationChannel);

                PendingIntent intent = PendingIntent.getActivity(_ctx, 0,
                        new Intent(getApplicationContext(), MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigLargeIcon(result).bigPicture(result).setBigContentTitle(_push_data.push_title).setSummaryText(_push_data.push_msg);

                Uri soundUri = RingtoneManager.getDefaultUri(0);
                if ("1".equals(_push_data.sound_yn)) {
                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }

                long[] vibratePattern = {0};
                if ("1".equals(_push_data.vibrate_yn)) {
                    vibratePattern = new long[]{100, 100};
                }
                Log.e("ssk", "onPostExecute() 상단바에 텍스트 알림 실행  ");
                NotificationCompat.Builder builder = new NotificationCompat.Builder(_ctx, notificationChannel.getId());
                // Group "aram" is also used by the text path, so both kinds of notification can be
                // bundled together.
                builder.setContentIntent(intent).setAutoCancel(true).setGroup("aram").setShowWhen(true)
                        .setContentTitle(_push_data.push_title).setContentText(_push_data.push_msg).setSmallIcon(R.mipmap.ic_launcher)
                        .setSound(soundUri)
                        .setVibrate(vibratePattern)
                        .setLargeIcon(result).setStyle(bigPictureStyle).setDefaults(Notification.DEFAULT_ALL);
                notificationManager.notify(MainActivity._noti_seq++, builder.build());
            }
        }
    }

    /**
     * Posts a text-only notification on channel "push_txt_a" from its constructor, on the caller's
     * thread; it is used on Oreo and later when there is no image URL.
     */
    class send_noti_with_bigtext {
        public send_noti_with_bigtext() {
            Log.d("ssk", "send_noti_with_bigtext() 오레오 이상 푸시 알림  ");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = new NotificationChannel("push_txt_a", "기본 알림", NotificationManager.IMPORTANCE_DEFAULT);

                notificationManager.createNotificationChannel(notificationChannel);

                PendingIntent intent = PendingIntent.getActivity(_ctx, 0,
                        new Intent(getApplicationContext(), MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                // The message serves as both the summary and the expanded body, so the full text
                // shows when the notification is pulled open.
                bigTextStyle.setBigContentTitle(_push_data.push_title).setSummaryText(_push_data.push_msg).bigText(_push_data.push_msg);

                Uri soundUri = RingtoneManager.getDefaultUri(0);
                if ("1".equals(_push_data.sound_yn)) {
                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }

                long[] vibratePattern = {0};
                if ("1".equals(_push_data.vibrate_yn)) {
                    // This path uses {1000, 1000}, which waits one second and then vibrates for
                    // one second, unlike the 100 ms pattern of the image paths.
                    vibratePattern = new long[]{1000, 1000};
                }

                Log.e("ssk", "send_noti_with_bigtext() 상단바에 텍스트 알림 실행  " + soundUri);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(_ctx, notificationChannel.getId());
                builder.setContentIntent(intent).setAutoCancel(true).setGroup("aram").setShowWhen(true)
                        .setContentTitle(_push_data.push_title).setContentText(_push_data.push_msg).setSmallIcon(R.mipmap.ic_launcher)
                        .setSound(soundUri)
                        .setVibrate(vibratePattern)
                        .setStyle(bigTextStyle);


                notificationManager.notify(MainActivity._noti_seq++, builder.build());
            }
        }
    }
}
