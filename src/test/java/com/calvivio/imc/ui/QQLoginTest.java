package com.calvivio.imc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.calvivio.imc.ForumCase;
import com.calvivio.imc.R;
import com.calvivio.imc.base.IMC;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * QQ login and the login listeners' error paths. The QQ stand-in's answer is fed through the screen's
 * onActivityResult: session keys openid, access_token, expires_in, then the profile keys.
 */
public class QQLoginTest extends ForumCase {
    private static final String[] FULL = {"openid", "qq-7", "access_token", "tk", "expires_in", "7776000",
            "nickname", "小明", "figureurl_qq_2", "http://q/7.png", "gender", "男"};

    @Test
    public void qqLoginSignsInAtTheServerThenOpensMainOrAnswersTheCaller() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        answer(login, Activity.RESULT_OK, FULL);
        waitFor(login::isFinishing);
        int id = IMC.getInstance().getmUser().getId();
        assertTrue(call("dynamic", "id", id).contains("\"nike\":\"小明\""));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        Intent asked = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra(LoginActivity.CALL_FOR_LOGIN, true);
        LoginActivity forResult = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
        answer(forResult, Activity.RESULT_OK, FULL);
        waitFor(forResult::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(forResult).getResultCode());
        assertEquals(id, IMC.getInstance().getmUser().getId());          // the same openId, the same user
        assertNull(shadowOf(forResult).getNextStartedActivity());
    }

    /** Each failure shows its message (or none), leaves the screen open and drops the QQ session. */
    @Test
    public void loginFailuresReportAndStartOver() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(answer(login, Activity.RESULT_CANCELED));
        assertEquals("返回为空", answer(login, Activity.RESULT_OK));
        assertEquals("登录到QQ时失败，请重试!", answer(login, Activity.RESULT_OK,
                "access_token", "tk", "expires_in", "60"));
        assertEquals("登录到QQ上时未能获取取用户信息，请重试!", answer(login, Activity.RESULT_OK,
                "openid", "qq-8", "access_token", "tk"));
        assertTrue(answer(login, Activity.RESULT_OK, "openid", "qq-8", "access_token", "tk",
                "expires_in", "60", "nickname", "小红").startsWith("返回的数据不正确,"));
        assertNull(answer(login, Activity.RESULT_OK, "openid", "qq-8", "access_token", "tk",
                "expires_in", "60"));                                               // no nickname
        String[] refused = FULL.clone();
        refused[1] = "null";                                                        // the server refuses it
        assertNull(answer(login, Activity.RESULT_OK, refused));
        nextLogin(login);                                                         // logged out of QQ again
        assertFalse(login.isFinishing());
        assertEquals(0, IMC.getInstance().getmUser().getId());
        assertTrue(call("dynamic", "id", 1).contains("请先登录"));                    // no user at the server

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);      // QQ is not installed
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("QQ is not installed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Clicks the QQ button until it starts a QQ login (only while no QQ session is open). */
    static Intent nextLogin(Activity login) {
        waitFor(() -> {
            login.findViewById(R.id.btn_login).performClick();
            return null != shadowOf(login).peekNextStartedActivityForResult();
        });
        Intent qq = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).clearNextStartedActivities();
        return qq;
    }

    /** Starts a QQ login and feeds QQ's answer (extras: key/value pairs); answers a new dialog's message. */
    static String answer(Activity login, int result, String... extras) {
        Intent qq = nextLogin(login);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Intent data = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            data.putExtra(extras[i], extras[i + 1]);
        }
        shadowOf(login).receiveResult(qq, result, Activity.RESULT_OK == result ? data : null);
        AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
        return after == before ? null : shadowOf(after).getMessage().toString();
    }
}
