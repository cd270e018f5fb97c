// Stand-in for the QQ SDK's UserInfo: reports the profile of the signed-in QQ user.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    /**
     * onComplete with the profile (nickname, figureurl_qq_2, gender) while the session is valid.
     */
    public void getUserInfo(IUiListener listener) {
        if (mToken.isSessionValid()) {
            listener.onComplete(mToken.getProfile());
        } else {
            listener.onError(new UiError(-1, "not signed in"));
        }
    }
}
