/*
 * Holds one push message as public strings: title, text, image and link URLs, log index and three
 * _yn options.
 */
package com.selronix.hunting.model;

// 푸시 메세지 데이터 (AramFirebaseMessagingService -> AramNotification)
public class Push_Data {
    public String push_title;
    public String push_msg;
    public String push_img_url;
    public String push_link_url;
    public String push_log_idx;
    public String sound_yn;
    public String vibrate_yn;
    public String popup_alarm_yn;
}
