/*
 * Logs a user in through QQ in three asynchronous steps and reports progress through
 * LoginListener. login obtains an openid and access token, loadUserInfo fetches the QQ nickname
 * and portrait into a new GangUser, and NetDataEngine.loginServer exchanges that user for the
 * server's one, which goes to loginSuccess. A failure at any step logs QQ out before loginFail,
 * and a cancel reports loginSuccess(null). The shared Tencent instance must be handed activity
 * results through onActivityResult for the QQ callbacks to arrive. checkOut logs QQ out and does
 * not contact the server.
 */
package com.calvivio.imc.Utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.calvivio.imc.Bean.GangUser;
import com.calvivio.imc.Bean.TypeUser;
import com.calvivio.imc.Utils.Net.NetDataEngine;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

/**
 * 登录/注销：先用QQ登录并取得QQ资料，再登录到服务器。QQ的结果经由BaseActivity.onActivityResult回来。
 */
public class LoginHelper {
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * Created lazily by the first login or checkOut and reused afterwards; onActivityResult
     * ignores results while it is still null.
     */
    private static Tencent tencent;

    public interface LoginListener {
        /**
         * @param user 登录的用户；null表示用户取消了登录
         */
        void loginSuccess(GangUser user);

        void loginFail(String msg);

        void loginMessage(String msg);
    }

    public interface CheckOutListener {
        void onUserCheckout();

        void onFail(String msg);
    }

    private static Tencent getTencent(Activity activity) {
        if (tencent == null) {
            tencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
        }
        return tencent;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (tencent != null) {
            tencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void login(final Activity activity, SHARE_MEDIA media, final LoginListener listener) {
        final Tencent tencent = getTencent(activity);
        listener.loginMessage("正在登录QQ…");
        tencent.login(activity, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject json = (JSONObject) response;
                // Each field falls back to null when the response is null, and optString gives an
                // empty string for a missing key, so the emptiness check below catches both cases.
                String openid = json == null ? null : json.optString("openid");
                String token = json == null ? null : json.optString("access_token");
                String expires = json == null ? null : json.optString("expires_in");
                if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(token) || TextUtils.isEmpty(expires)) {
                    tencent.logout(activity);
                    listener.loginFail("QQ登录失败，请重试！");
                    return;
                }
                // The token and openid are set on the shared instance so the UserInfo request that
                // follows is made as this user.
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openid);
                loadUserInfo(activity, tencent, openid, listener);
            }

            @Override
            public void onError(UiError uiError) {
                tencent.logout(activity);
                listener.loginFail(uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                // Closing the QQ screen is not an error: loginSuccess with null tells the listener
                // the user stays logged out.
                listener.loginSuccess(null);
            }
        });
    }

    /**
     * 取得QQ资料后登录到服务器
     */
    private static void loadUserInfo(final Activity activity, final Tencent tencent, final String openid, final LoginListener listener) {
        listener.loginMessage("正在获取QQ资料…");
        new UserInfo(activity, tencent.getQQToken()).getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject json = (JSONObject) response;
                // Only nickname is required; a missing figureurl_qq_2 leaves the portrait as an
                // empty string.
                if (json == null || !json.has("nickname")) {
                    tencent.logout(activity);
                    listener.loginFail("获取QQ资料失败，请重试！");
                    return;
                }
                GangUser user = new GangUser();
                user.setOpenid(openid);
                user.setType(TypeUser.QQ);
                user.setNickname(json.optString("nickname"));
                user.setPortrait(json.optString("figureurl_qq_2"));

                listener.loginMessage("正在登录服务器…");
                NetDataEngine.loginServer(user, new NetDataEngine.OnNetResponseListener() {
                    @Override
                    public void onFaile(String messege) {
                        tencent.logout(activity);
                        listener.loginFail(messege);
                    }

                    @Override
                    public void onSuccess(NetDataEngine.ActionTag tag, Object object) {
                        // The object the server returned is handed on, not the locally built user.
                        listener.loginSuccess((GangUser) object);
                    }
                });
            }

            @Override
            public void onError(UiError uiError) {
                tencent.logout(activity);
                listener.loginFail(uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                // Unlike a cancel at the login step, a cancel here also logs QQ out, because a
                // token was already set on the instance.
                tencent.logout(activity);
                listener.loginSuccess(null);
            }
        });
    }

    /**
     * 注销：退出QQ登录
     */
    public static void checkOut(Activity activity, GangUser user, CheckOutListener listener) {
        if (user == null) {
            listener.onFail("当前未登录");
            return;
        }
        // checkOut may be the first call, in which case getTencent creates an instance just to log
        // out.
        getTencent(activity).logout(activity);
        listener.onUserCheckout();
    }
}
