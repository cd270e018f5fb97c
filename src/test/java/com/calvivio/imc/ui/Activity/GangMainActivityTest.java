/*
 * Checks MainActivity with no user signed in: the empty view shows the not-logged-in text and a
 * login button, and a tap on the search tab is refused, leaving the main tab checked and a
 * snackbar with the same error.
 */
package com.calvivio.imc.UI.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvivio.imc.Gang;
import com.calvivio.imc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Logged out, the guild entry screen shows the login prompt and holds the main tab.
 */
@RunWith(RobolectricTestRunner.class)
public class GangMainActivityTest {

    @Test
    public void loggedOutShowsLoginPromptAndKeepsMainTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the work the activity posted during setup, so the views show
        // the logged-out state before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Gang.instence.isLogin());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
        TextView hintText = (TextView) activity.findViewById(R.id.hintText);
        Button hintButton = (Button) activity.findViewById(R.id.hintButton);
        assertEquals(activity.getString(R.string.error_notlogin), hintText.getText().toString());
        assertEquals(View.VISIBLE, hintButton.getVisibility());
        assertEquals(activity.getString(R.string.hint_action_login), hintButton.getText().toString());

        RadioButton search = (RadioButton) activity.findViewById(R.id.search);
        // The tab change is refused and reported in a snackbar rather than made, which the checks
        // after the next idle confirm.
        search.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(((RadioButton) activity.findViewById(R.id.main)).isChecked());
        assertFalse(search.isChecked());
        TextView snackbarText = (TextView) activity.findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(R.string.error_notlogin), snackbarText.getText().toString());
    }
}
