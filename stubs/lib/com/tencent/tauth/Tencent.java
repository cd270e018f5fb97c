// Stand-in for the QQ SDK's Tencent: QQ sign-in whose answer comes back through onActivityResult.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * login starts the QQ app's sign-in screen for a result. Its answer (RESULT_OK with the extras openid,
 * access_token, expires_in and the profile nickname, figureurl_qq_2, gender) reaches the login
 * listener through onActivityResult and opens the session; a cancelled result or no Intent reports
 * onCancel.
 */
public class Tencent {
    /** The request code of the sign-in screen. */
    public static final int REQUEST_LOGIN = 11101;
    private static final String[] SESSION_KEYS = {"openid", "access_token", "expires_in"};
    private static final String[] PROFILE_KEYS = {"nickname", "figureurl_qq_2", "gender"};

    private final String mAppId;
    private final QQToken mToken = new QQToken();
    private IUiListener mLoginListener;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        mLoginListener = listener;
        Intent intent = new Intent().setClassName("com.tencent.mobileqq", "com.tencent.open.agent.AgentActivity")
                .putExtra("client_id", mAppId).putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            mLoginListener = null;
            listener.onError(new UiError(-1, "QQ is not installed"));
            return -1;
        }
        return 0;
    }

    public void logout(Context context) {
        mToken.setAccessToken(null, "0");
        mToken.setOpenId(null);
    }

    /**
     * Hands the sign-in answer to the listener given to login; false for any other request.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        IUiListener listener = mLoginListener;
        if (REQUEST_LOGIN != requestCode || null == listener) {
            return false;
        }
        mLoginListener = null;
        if (Activity.RESULT_OK != resultCode || null == data) {
            listener.onCancel();
            return true;
        }
        Bundle extras = null == data.getExtras() ? new Bundle() : data.getExtras();
        JSONObject answer = pick(extras, SESSION_KEYS);
        if (SESSION_KEYS.length == answer.length()) {
            setAccessToken(answer.optString("access_token"), answer.optString("expires_in"));
            setOpenId(answer.optString("openid"));
            mToken.setProfile(pick(extras, PROFILE_KEYS));
        }
        listener.onComplete(answer);
        return true;
    }

    /** The given keys that extras holds, as text. */
    private static JSONObject pick(Bundle extras, String[] keys) {
        JSONObject json = new JSONObject();
        for (String key : keys) {
            if (null != extras.get(key)) {
                try {
                    json.put(key, String.valueOf(extras.get(key)));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return json;
    }

    /**
     * expiresIn: seconds from now.
     */
    public void setAccessToken(String token, String expiresIn) {
        mToken.setAccessToken(token, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return mToken;
    }
}
