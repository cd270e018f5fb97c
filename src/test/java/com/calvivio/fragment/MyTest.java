/*
 * Robolectric test of the user centre: logged in as 小明 with eleven posts, it opens another user's
 * page from the superstars, goes back to its own page of ten dynamics, loads the eleventh through
 * the footer, and shows a reply on the messages tab.
 */
package com.calvivio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.imc.ForumCase;
import com.calvivio.imc.R;
import com.calvivio.imc.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyTest extends ForumCase {

    @Test
    public void userCentrePagesOwnDynamicsShowsMessagesAndAnotherUser() {
        // 小明 is logged in, and mine ends as the id of 小明's eleventh post, the one that gets a
        // reply.
        int me = logIn("小明").getId(), star = serverUser("阿星");
        int mine = 0;
        for (int i = 1; i <= 11; i++) {
            mine = publish(me, 1, "我的帖" + i);
        }
        publish(star, 2, "阿星的帖");
        // 阿星 replies "顶" to 小明's last post, which is the message the messages tab shows at the
        // end.
        call("replypost", "userId", star, "talkId", mine, "content", "顶");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> null != main.findViewById(R.id.ll_superstars)
                && ((ViewGroup) main.findViewById(R.id.ll_superstars)).getChildCount() > 0);
        ((ViewGroup) main.findViewById(R.id.ll_superstars)).getChildAt(0).performClick();                           // 阿星, second of the superstars
        TextView name = main.findViewById(R.id.tv_my_name);
        ListView list = main.findViewById(R.id.lv_my);
        View back = main.findViewById(R.id.btn_return), messages = main.findViewById(R.id.rb_message);
        // Another user's page shows the back button and hides the messages tab; going back
        // reverses both.
        assertEquals("阿星", name.getText().toString());
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.GONE, messages.getVisibility());
        waitFor(() -> null != findText(list, "阿星的帖"));

        back.performClick();
        assertEquals("小明", name.getText().toString());
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(View.VISIBLE, messages.getVisibility());
        waitFor(() -> 12 == list.getAdapter().getCount());           // a page of 10 and the two list rows
        View more = list.findViewById(R.id.xlistview_footer_hint);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The footer loads the eleventh post, giving 11 posts plus 2 list rows, and then hides
        // because no more pages are left.
        waitFor(() -> 13 == list.getAdapter().getCount());
        assertEquals(View.GONE, more.getVisibility());

        // The messages tab fills the same list with the reply text and the name of the user who
        // replied.
        messages.performClick();
        waitFor(() -> null != findText(list, "顶"));
        assertNotNull(findText(list, "阿星"));
    }
}
