// Stand-in for the Kakao SDK's Session (a sign-in service, not served here).
// No account is signed in until the host's part (a test, the start command) calls signIn with a profile;
// the session then opens for that account (at once for a login screen that waits), and logging out signs it out again.
package com.kakao.auth;

import android.content.Intent;

import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final Session currentSession = new Session();
    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private MeV2Response account;
    private boolean opened;

    public static Session getCurrentSession() {
        return currentSession;
    }

    /** The host's part: the user signs in to Kakao with this profile; a waiting login screen gets the opened session. */
    public static void signIn(MeV2Response profile) {
        currentSession.account = profile;
        if (!currentSession.callbacks.isEmpty()) currentSession.checkAndImplicitOpen();
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public boolean checkAndImplicitOpen() {
        opened = account != null;
        for (ISessionCallback callback : new ArrayList<>(callbacks)) {
            if (opened) callback.onSessionOpened();
            else callback.onSessionOpenFailed(new KakaoException("no Kakao account is signed in"));
        }
        return opened;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isOpened() {
        return opened;
    }

    public MeV2Response getAccount() {
        return account;
    }

    public void close() {
        opened = false;
        account = null;
    }
}
