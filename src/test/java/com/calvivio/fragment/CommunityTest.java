/*
 * Robolectric tests of MainActivity's community tab against the forum stub server that ForumCase
 * provides. Users and posts are created on the server before the activity is built, so the first
 * load already sees them. The tests cover the mixed list of forums, activities and posts opening
 * PostActivity, a forum panel that pages through its footer, refreshes on a pull and returns, and
 * requests that fail while the server is down being sent again when the tab is shown again. The
 * last test also shows that the forum list held in IMC serves a second MainActivity.
 */
package com.calvivio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.imc.ForumCase;
import com.calvivio.imc.R;
import com.calvivio.imc.bean.Post;
import com.calvivio.imc.ui.MainActivity;
import com.calvivio.imc.ui.PostActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubs.forum.ForumServer;

public class CommunityTest extends ForumCase {

    @Test
    public void communityListsForumsActivitiesAndPostsThatOpen() {
        // A post in forum 2 whose id the second click is checked against.
        int post = publish(serverUser("阿星"), 2, "新人报到");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_community).performClick();
        ListView list = main.findViewById(R.id.ll_post);
        // Waits until the list has more than four rows, so the forum, activity and post sections
        // have all arrived.
        waitFor(() -> list.getChildCount() > 4);
        assertNotNull(findText(list, "攻略心得"));
        assertNotNull(findText(list, "周末双倍经验"));
        assertNotNull(findText(list, "新人报到"));

        // Row 2 opens post 1 and row 4 opens the post made above. Each opened call takes the next
        // started intent, so the checks run in click order.
        shadowOf(list).performItemClick(2);
        assertEquals(1, opened(main).getId());
        shadowOf(list).performItemClick(4);
        assertEquals(post, opened(main).getId());
    }

    @Test
    public void forumPanelPagesRefreshesOpensAPostAndReturns() {
        int user = serverUser("阿星");
        // Twelve posts in forum 1, two more than the first page shows, so the footer has a second
        // page to load.
        for (int i = 1; i <= 12; i++) {
            publish(user, 1, "帖" + i);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_community).performClick();
        ListView community = main.findViewById(R.id.ll_post);
        waitFor(() -> null != findText(community, "综合讨论"));
        ((View) findText(community, "综合讨论").getParent()).performClick();
        View panel = main.findViewById(R.id.froumview);
        waitFor(() -> null != findText(panel, "帖12"));
        ListView posts = panel.findViewById(R.id.lv_forum_post_list);
        assertEquals("12", ((TextView) panel.findViewById(R.id.tv_post_count)).getText().toString());
        // The adapter count includes the header and footer rows, so 10 here means a first page of
        // ten posts.
        assertEquals(10, posts.getAdapter().getCount() - 2);        // header and footer rows
        View more = posts.findViewById(R.id.xlistview_footer_hint);
        assertEquals(View.VISIBLE, more.getVisibility());

        // The footer click loads the last two posts, giving 12 posts plus 2 list rows, 14 in all.
        // The footer then hides because nothing is left to page.
        more.performClick();
        waitFor(() -> 14 == posts.getAdapter().getCount());
        assertEquals(View.GONE, more.getVisibility());
        // A 400 pull goes past the trigger and reloads the first page, so the count drops back to
        // 10 posts plus 2 rows.
        pullDown(posts, 400);
        waitFor(() -> 12 == posts.getAdapter().getCount());
        // A 100 pull stays below the trigger, so the header springs back without a refresh.
        pullDown(posts, 100);                                         // springs back
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A pull that ends as a cancel starts no activity, which shows that neither pull counted
        // as a row tap.
        assertNull(shadowOf(main).getNextStartedActivity());         // the pulls tapped no row
        assertEquals(View.VISIBLE, more.getVisibility());

        // Position 1 is the first post after the header, and the newest post, 帖12, comes first.
        shadowOf(posts).performItemClick(1);
        assertEquals("帖12", opened(main).getTalkTitle());
        main.findViewById(R.id.btn_return).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, community.getVisibility());
    }

    @Test
    public void failedRequestsAreAskedForAgainAndTheHeldListOpensForums() {
        // With the server stopped before the activity is built, both the home tab's load and the
        // community tab's load fail, and each shows one toast.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_community).performClick();
        waitFor(() -> 2 == ShadowToast.shownToastCount());            // home's and the community's failures
        // The stub restarts on the port the app is built against, and showAgain makes the
        // community tab ask again.
        server = onPort(() -> ForumServer.start(8765));
        ListView community = showAgain(main);
        waitFor(() -> null != findText(community, "综合讨论"));

        // With the server down again, tapping a forum fails with a third toast and leaves the
        // panel hidden.
        server.stop();
        ((View) findText(community, "综合讨论").getParent()).performClick();
        waitFor(() -> 3 == ShadowToast.shownToastCount());
        server = onPort(() -> ForumServer.start(8765));
        showAgain(main);
        View panel = main.findViewById(R.id.froumview);
        assertEquals(View.GONE, panel.getVisibility());
        ((View) findText(community, "综合讨论").getParent()).performClick();
        waitFor(() -> View.VISIBLE == panel.getVisibility());

        // A new MainActivity shows the forums and opens one, through the list that IMC already
        // holds.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();   // IMC holds the list
        ListView list = showAgain(other);
        waitFor(() -> null != findText(list, "综合讨论"));
        ((View) findText(list, "综合讨论").getParent()).performClick();
        waitFor(() -> View.VISIBLE == other.findViewById(R.id.froumview).getVisibility());
    }

    /**
     * Switching to home and back to community makes the tab load again, then returns its list.
     */
    private static ListView showAgain(MainActivity main) {
        main.findViewById(R.id.rb_home).performClick();
        main.findViewById(R.id.rb_community).performClick();
        return main.findViewById(R.id.ll_post);
    }

    /**
     * Takes the next started intent, checks that it targets PostActivity, and returns the Post it
     * carries.
     */
    static Post opened(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), intent.getComponent().getClassName());
        return (Post) intent.getSerializableExtra("POST");
    }
}
