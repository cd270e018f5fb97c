/*
 * Exercises MainActivity against the forum server from ForumCase: tab clicks and pager swipes stay
 * in step, the My tab asks for login and goes to the user center only after it succeeds, and back
 * closes an open forum panel. A second test holds the server while the activity is recreated, so
 * the home list must fill on the remade activity.
 */
package com.calvivio.imc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvivio.imc.ForumCase;
import com.calvivio.imc.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ForumCase {

    @Test
    public void tabsSwipesLoginForMyAndBackFromAForum() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Community selects the forum page; chat leaves the pager on home.
        main.findViewById(R.id.rb_community).performClick();
        assertEquals(MainActivity.INDEX_FORUM, main.getCurrentPage());
        main.findViewById(R.id.rb_chat).performClick();
        assertEquals(MainActivity.INDEX_HOME, main.getCurrentPage());
        ((ViewPager) main.findViewById(R.id.vp_pager)).setCurrentItem(MainActivity.INDEX_FORUM);
        // Swiping the pager to the forum checks the community button, so the pager and the buttons
        // follow each other.
        assertTrue(((RadioButton) main.findViewById(R.id.rb_community)).isChecked());

        // Without a user, My starts the login screen; a cancelled result toasts the message and
        // returns to home.
        main.findViewById(R.id.rb_my).performClick();
        Intent login = loginAsked(main);
        shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals("未登录,不能获取消息和动态!", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.INDEX_HOME, main.getCurrentPage());
        main.findViewById(R.id.rb_my).performClick();
        login = loginAsked(main);
        // After logIn, an OK result opens the user center with the logged-in name.
        logIn("阿星");
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(MainActivity.INDEX_USERCENTER, main.getCurrentPage());
        assertEquals("阿星", ((TextView) main.findViewById(R.id.tv_my_name)).getText().toString());

        main.findViewById(R.id.rb_community).performClick();
        View community = main.findViewById(R.id.ll_post), panel = main.findViewById(R.id.froumview);
        waitFor(() -> null != findText(community, "综合讨论"));
        ((View) findText(community, "综合讨论").getParent()).performClick();
        waitFor(() -> View.VISIBLE == panel.getVisibility());
        // The row holding the forum title is the clickable item; with the panel open, back returns
        // false, hides the panel and shows the community list again.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, community.getVisibility());
    }

    @Test
    public void remadeAfterARotationItShowsHomeAndBackLeavesAForum() {
        ActivityController<MainActivity> main;
        synchronized (server) {                                        // home's answer comes after the rotation
            // The lock is let go only after recreate, so the answer reaches the remade activity,
            // whose list must still fill.
            main = Robolectric.buildActivity(MainActivity.class).setup();
            main.recreate();
        }
        ListView list = main.get().findViewById(R.id.lv_rooms_and_posts);
        waitFor(() -> null != findText(list, "副本开黑"));
        main.get().findViewById(R.id.rb_community).performClick();
        View community = main.get().findViewById(R.id.ll_post), panel = main.get().findViewById(R.id.froumview);
        waitFor(() -> null != findText(community, "综合讨论"));
        ((View) findText(community, "综合讨论").getParent()).performClick();
        waitFor(() -> View.VISIBLE == panel.getVisibility());
        // The remade activity still closes the panel on back.
        main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** The login screen started for a result, in its "call" mode. */
    static Intent loginAsked(Activity activity) {
        // The login screen must be started for a result with CALL_FOR_LOGIN set; the intent is
        // returned so the caller can answer it with receiveResult.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(LoginActivity.CALL_FOR_LOGIN, false));
        return intent;
    }
}
