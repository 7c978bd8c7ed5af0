// Stand-in for the Kakao SDK's ApiResponseCallback (a sign-in service, not served here).
package com.kakao.auth;

import com.kakao.network.ErrorResult;

public abstract class ApiResponseCallback<T> {
    public abstract void onNotSignedUp();

    public abstract void onSuccess(T result);

    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onSessionClosed(ErrorResult errorResult);
}
