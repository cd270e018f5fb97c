// Stand-in for the QQ SDK's QQToken: the session of a QQ sign-in and the profile it brought.
package com.tencent.connect.auth;

import org.json.JSONObject;

public class QQToken {
    private String mAccessToken;
    private String mOpenId;
    private long mExpiresAt;
    private JSONObject mProfile = new JSONObject();

    /**
     * expiresIn: seconds from now.
     */
    public void setAccessToken(String token, String expiresIn) {
        mAccessToken = token;
        mExpiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public boolean isSessionValid() {
        return null != mAccessToken && null != mOpenId && System.currentTimeMillis() < mExpiresAt;
    }

    public JSONObject getProfile() {
        return mProfile;
    }

    public void setProfile(JSONObject profile) {
        mProfile = profile;
    }
}
