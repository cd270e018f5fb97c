/*
 * Runs a first start against the forum server until the forum list and the community's old post
 * are there, then saves IMC's cache. After that it stores a new post, clears the three beans in
 * memory and calls onCreate again. While the test holds the server's monitor, the second start can
 * show only what was cached. Once the monitor is released, the new post has to reach both lists.
 */
package com.calvivio.imc.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.GridView;

import com.calvivio.imc.ForumCase;
import com.calvivio.imc.R;
import com.calvivio.imc.ui.MainActivity;
import com.calvivio.imc.ui.PublishPostActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CacheTest extends ForumCase {

    @Test
    public void answersSavedByActionAreShownAtTheNextStartBeforeTheServerAnswers() {
        int user = serverUser("阿星");
        publish(user, 1, "旧帖");
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        first.findViewById(R.id.rb_community).performClick();
        PublishPostActivity publish = Robolectric.buildActivity(PublishPostActivity.class).setup().get();
        // Both conditions are needed: the publish screen's forum list must be loaded, and the old
        // post must show, before saveCache runs.
        waitFor(() -> null != IMC.getInstance().getmFroumList() && null != findText(first.findViewById(R.id.ll_post), "旧帖"));
        IMC app = IMC.getInstance();
        app.saveCache();

        publish(user, 2, "新帖");
        app.setHomeBean(null);                                         // the next start
        app.setCommunityBean(null);
        app.setmFroumList(null);
        app.onCreate();
        MainActivity main;
        View home, community;
        synchronized (server) {                                        // the server answers after this block
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.rb_community).performClick();
            home = main.findViewById(R.id.lv_rooms_and_posts);
            community = main.findViewById(R.id.ll_post);
            publish = Robolectric.buildActivity(PublishPostActivity.class).setup().get();
            // One frame is enough for cached data to reach the views, because the server's replies
            // are held back until the block ends.
            step();
            assertNotNull(findText(home, "旧帖"));
            assertNull(findText(home, "新帖"));
            assertNotNull(findText(community, "旧帖"));
            // The forum grid is filled from the cached forum list, and the test expects four
            // entries.
            assertEquals(4, ((GridView) publish.findViewById(R.id.gv_froums)).getAdapter().getCount());
        }
        // Now the server's replies get through and replace the cached lists.
        waitFor(() -> null != findText(home, "新帖") && null != findText(community, "新帖"));
    }
}
