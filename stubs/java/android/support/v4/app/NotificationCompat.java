// Stand-in for the support library's NotificationCompat (not served here):
// hands its work on to android.app.Notification.Builder and its styles.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {
    public static final int DEFAULT_VIBRATE = Notification.DEFAULT_VIBRATE;

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }
        public Builder setTicker(CharSequence ticker) { builder.setTicker(ticker); return this; }
        public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }
        public Builder setLargeIcon(Bitmap icon) { builder.setLargeIcon(icon); return this; }
        public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
        public Builder setSound(Uri sound) { builder.setSound(sound); return this; }
        public Builder setVibrate(long[] pattern) { builder.setVibrate(pattern); return this; }
        public Builder setDefaults(int defaults) { builder.setDefaults(defaults); return this; }
        public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }
        public Builder setGroup(String group) { builder.setGroup(group); return this; }
        public Builder setShowWhen(boolean show) { builder.setShowWhen(show); return this; }
        /**
         * A null style throws NullPointerException here because style.style is read, whereas the
         * support library's setStyle accepts null.
         */
        public Builder setStyle(Style style) { builder.setStyle(style.style); return this; }

        public Notification build() {
            return builder.build();
        }
    }

    public abstract static class Style {
        final Notification.Style style;

        Style(Notification.Style style) {
            this.style = style;
        }
    }

    public static class BigPictureStyle extends Style {
        private final Notification.BigPictureStyle big;

        public BigPictureStyle() {
            this(new Notification.BigPictureStyle());
        }

        private BigPictureStyle(Notification.BigPictureStyle big) {
            super(big);
            this.big = big;
        }

        public BigPictureStyle setBigContentTitle(CharSequence title) { big.setBigContentTitle(title); return this; }
        public BigPictureStyle setSummaryText(CharSequence text) { big.setSummaryText(text); return this; }
        public BigPictureStyle bigPicture(Bitmap picture) { big.bigPicture(picture); return this; }
        public BigPictureStyle bigLargeIcon(Bitmap icon) { big.bigLargeIcon(icon); return this; }
    }

    public static class BigTextStyle extends Style {
        private final Notification.BigTextStyle big;

        public BigTextStyle() {
            this(new Notification.BigTextStyle());
        }

        private BigTextStyle(Notification.BigTextStyle big) {
            super(big);
            this.big = big;
        }

        public BigTextStyle setBigContentTitle(CharSequence title) { big.setBigContentTitle(title); return this; }
        public BigTextStyle setSummaryText(CharSequence text) { big.setSummaryText(text); return this; }
        public BigTextStyle bigText(CharSequence text) { big.bigText(text); return this; }
    }

    public static class InboxStyle extends Style {
        public InboxStyle() {
            super(new Notification.InboxStyle());
        }
    }
}
