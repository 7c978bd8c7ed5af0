/*
 * Turns each incoming Firebase data message into a Push_Data and hands it to AramNotification,
 * whose constructor posts the notification and may open the popup screen.
 */
package com.selronix.hunting;

import com.selronix.hunting.model.Push_Data;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class AramFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Each field is read by key from the data payload; a key the sender omits leaves that
        // field null, which the notification code treats as off for the "1" flags.
        Push_Data push_data = new Push_Data();
        push_data.push_title = remoteMessage.getData().get("push_title");
        push_data.push_msg = remoteMessage.getData().get("push_msg");
        push_data.push_img_url = remoteMessage.getData().get("push_img_url");
        push_data.push_link_url = remoteMessage.getData().get("push_link_url");
        push_data.push_log_idx = remoteMessage.getData().get("push_log_idx");
        push_data.sound_yn = remoteMessage.getData().get("sound_yn");
        push_data.vibrate_yn = remoteMessage.getData().get("vibrate_yn");
        push_data.popup_alarm_yn = remoteMessage.getData().get("popup_alarm_yn");

        // The instance is not kept, because constructing it is what posts the notification.
        AramNotification aramNotification = new AramNotification(AramFirebaseMessagingService.this, push_data);

    }
}
