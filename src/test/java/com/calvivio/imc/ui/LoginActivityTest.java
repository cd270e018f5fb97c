/*
 * Opens LoginActivity and checks its QQ button, then follows the anonymous link: login finishes,
 * and MainActivity built from the started intent shows the Home title, the four bottom tabs with
 * their labels, and Home selected.
 */
package com.calvivio.imc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvivio.imc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * LoginActivity opens with its QQ login button; its anonymous link opens MainActivity, which
 * shows the Home tab's title and the bottom bar's four buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void anonymousLinkOpensMainActivityOnHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button button = (Button) login.findViewById(R.id.btn_login);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(login.getString(R.string.login_qq), button.getText().toString());

        // The anonymous link starts MainActivity and finishes the login screen.
        login.findViewById(R.id.tv_anonymous).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(login.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // Idling the main looper lets posted work run before the title and tabs are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.home), ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        // Tab ids and label ids pair by index.
        int[] buttons = {R.id.rb_home, R.id.rb_community, R.id.rb_chat, R.id.rb_my};
        int[] labels = {R.string.home, R.string.community, R.string.chat, R.string.my};
        for (int i = 0; i < buttons.length; i++) {
            RadioButton tab = (RadioButton) main.findViewById(buttons[i]);
            assertEquals(View.VISIBLE, tab.getVisibility());
            assertEquals(main.getString(labels[i]), tab.getText().toString());
        }
        // Home is both the checked tab and the pager's current page.
        assertTrue(((RadioButton) main.findViewById(R.id.rb_home)).isChecked());
        assertEquals(MainActivity.INDEX_HOME, main.getCurrentPage());
    }
}
