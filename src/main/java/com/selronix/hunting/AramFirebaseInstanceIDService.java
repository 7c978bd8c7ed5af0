/*
 * Receives refreshed Firebase messaging tokens and only logs their arrival; this code neither
 * stores nor forwards the token.
 */
package com.selronix.hunting;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class AramFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        //firebase 토큰값을 생성한뒤 갱신할때 호출되는 함수.
        Log.d("ssk", "new token received");
    }
}
