// Stand-in for the Kakao SDK's UserManagement (a sign-in service, not served here):
// answers from the session's signed-in profile and nothing else. The host's part may set
// serviceErrorCode (Kakao's -777: service unavailable) to make the service fail.
package com.kakao.usermgmt;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;

import java.util.Map;

public class UserManagement {
    private static final UserManagement instance = new UserManagement();
    public static int serviceErrorCode = 0;

    public static UserManagement getInstance() {
        return instance;
    }

    public void me(MeV2ResponseCallback callback) {
        Session session = Session.getCurrentSession();
        if (!session.isOpened()) {
            callback.onSessionClosed(new ErrorResult(-401, "session is closed"));
        } else if (serviceErrorCode != 0) {
            callback.onFailure(new ErrorResult(serviceErrorCode, "service unavailable"));
        } else {
            callback.onSuccess(session.getAccount());
        }
    }

    public void requestSignup(ApiResponseCallback<Long> callback, Map<String, String> properties) {
        Session session = Session.getCurrentSession();
        if (!session.isOpened()) {
            callback.onSessionClosed(new ErrorResult(-401, "session is closed"));
        } else {
            callback.onSuccess(session.getAccount().getId());
        }
    }

    public void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        callback.onCompleteLogout();
    }
}
