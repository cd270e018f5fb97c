/*
 * Robolectric test of MainActivity's home list against the stub server: it checks the shown room
 * counts, superstar and hot posts, which rows open what, that a pull-down refresh picks up a post
 * made after the first load, and that the top user row switches to that user's centre.
 */
package com.calvivio.fragment;

import static com.calvivio.fragment.CommunityTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.imc.ForumCase;
import com.calvivio.imc.R;
import com.calvivio.imc.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends ForumCase {

    @Test
    public void homeShowsServerDataRefreshesAndOpensItsRows() {
        int star = serverUser("阿星");
        publish(star, 1, "攻略一");
        int hot = publish(star, 2, "新人报到");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.lv_rooms_and_posts);
        waitFor(() -> null != findText(list, "阿星"));
        // The room count, online total and room name come from the stub server's fixed data, not
        // from the posts made above.
        assertNotNull(findText(list, "共有3房间"));
        assertNotNull(findText(list, "在线43人"));
        assertNotNull(findText(list, "副本开黑"));

        shadowOf(list).performItemClick(3);          // header row, banner, rooms header, first room
        assertEquals("新手村", ShadowToast.getTextOfLatestToast());
        shadowOf(list).performItemClick(7);          // ... 3 rooms, posts header, first hot post
        assertEquals(hot, opened(main).getId());
        ((ViewPager) list.findViewById(R.id.pager)).getChildAt(0).performClick();
        assertEquals(1, opened(main).getId());

        publish(serverUser("小白"), 3, "刚发的");
        // A post made after the first load stays hidden until the pull below refreshes the list.
        assertNull(findText(list, "刚发的"));
        pullDown(list, 400);
        waitFor(() -> null != findText(list, "刚发的"));

        // The top user row switches MainActivity to the user centre, which then loads 阿星's name.
        list.findViewById(R.id.rl_Top1).performClick();
        assertEquals(MainActivity.INDEX_USERCENTER, main.getCurrentPage());
        TextView name = main.findViewById(R.id.tv_my_name);
        waitFor(() -> "阿星".contentEquals(name.getText()));
    }
}
