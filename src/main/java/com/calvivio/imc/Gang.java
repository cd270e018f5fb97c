/*
 * Holds the gang section's current user and keeps it as JSON in the private "gang"
 * SharedPreferences under "user", so a login survives restarts. The constructor reads any saved
 * user back and registers itself in instence. setUser, handleLogout and a non-null handleLogin
 * each write through via saveUser.
 */
package com.calvivio.imc;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvivio.imc.Bean.GangUser;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

/**
 * 帮派部分的全局状态：当前用户，保存在SharedPreferences里(JSON)，下次启动时读回。
 */
public class Gang {
    /**
     * Points at the most recently constructed Gang and stays null until a constructor has run.
     */
    public static Gang instence;

    private static final String PREFS_NAME = "gang";
    private static final String KEY_USER = "user";

    private Context context;
    private GangUser user;

    public Gang(Context context) {
        instence = this;
        this.context = context;
        String json = getPreferences().getString(KEY_USER, null);
        if (json != null) {
            user = new Gson().fromJson(json, GangUser.class);
        }
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        return user != null;
    }

    public GangUser getUser() {
        return user;
    }

    public void setUser(GangUser user) {
        this.user = user;
        saveUser();
    }

    /**
     * 保存当前用户，未登录时清除已保存的用户
     */
    public void saveUser() {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Removing the key, rather than storing anything, lets the constructor's getString default
        // of null mean logged out on the next start.
        if (user == null) {
            editor.remove(KEY_USER);
        } else {
            editor.putString(KEY_USER, new Gson().toJson(user));
        }
        // apply writes in the background, so callers do not wait on the disk.
        editor.apply();
    }

    /**
     * null表示用户取消了登录，仍保持未登录
     */
    public void handleLogin(GangUser user) {
        if (user != null) {
            setUser(user);
        }
    }

    public void handleLogout() {
        setUser(null);
    }

    /**
     * 退出应用前调用：保存用户并结束统计
     */
    public void handleExit() {
        saveUser();
        MobclickAgent.onKillProcess(context);
    }
}
