/*
 * Parses PageInfo and Froum with one shared Gson from JSON shaped as the server sends it. The
 * first test checks PageInfo's page arithmetic once initPage has run. The second feeds
 * IMC.addForum pages of two forums and checks that the Froum first stored for a forum is kept and
 * changed in place, never replaced.
 */
package com.calvivio.imc.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calvivio.imc.bean.Froum;
import com.calvivio.imc.bean.PageInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Page info as the server sends it, and IMC.addForum's paging of the Froum Community keeps. */
@RunWith(RobolectricTestRunner.class)
public class PagingTest {
    private static final Gson GSON = new Gson();

    private static PageInfo page(String json) {
        PageInfo info = GSON.fromJson(json, PageInfo.class);
        // The expectations below are all for a PageInfo on which initPage has run after parsing.
        info.initPage();
        return info;
    }

    @Test
    public void pageInfoGivesTheNextPageAndTheLastPage() {
        PageInfo first = page("{\"page\":1,\"pageSize\":10,\"totalPage\":3}");
        assertEquals(2, first.getNextPage());
        assertFalse(first.isEOF());
        assertTrue(page("{\"page\":3,\"totalPage\":3}").isEOF());
        PageInfo bare = page("{}");                                   // no page: page 1, the last one
        assertEquals(1, bare.getPage());
        assertTrue(bare.isEOF());
        // After resetPage the next page to ask for is 1 again.
        first.resetPage();
        assertEquals(1, first.getNextPage());
    }

    private static Froum forum(int id, int page, int... posts) {
        StringBuilder list = new StringBuilder();
        for (int post : posts) {
            list.append(list.length() == 0 ? "" : ",").append("{\"id\":").append(post).append('}');
        }
        // totalPage is always 2, so a Froum built at page 2 is on its last page.
        return GSON.fromJson("{\"forum\":{\"id\":" + id + "},\"talkList\":[" + list + "],\"pageInfo\":{\"page\":" + page
                + ",\"totalPage\":2}}", Froum.class);
    }

    @Test
    public void addForumKeepsOneFroumPerForumPageOneReplacesLaterPagesAppend() {
        IMC app = IMC.getInstance();
        // Page 1 of forum 1 with posts 12 and 11; the Froum it leaves behind is the one held
        // below.
        app.addForum(forum(1, 1, 12, 11));
        Froum held = app.getmFroumsPost(1);
        // Page 2's post 10 is added after them, which gives three posts and the last page.
        app.addForum(forum(1, 2, 10));
        // Another forum id gets its own Froum and leaves forum 1's alone.
        app.addForum(forum(2, 1, 5));
        assertSame(held, app.getmFroumsPost(1));
        assertEquals(3, held.getTalkList().size());
        assertEquals(10, held.getTalkList().get(2).getId());
        assertTrue(held.getPageInfo().isEOF());
        assertEquals(1, app.getmFroumsPost(2).getTalkList().size());

        // A new page 1 replaces the posts inside the same held object, giving 13 and 12, and sets
        // the next page back to 2.
        app.addForum(forum(1, 1, 13, 12));
        assertSame(held, app.getmFroumsPost(1));
        assertEquals(2, held.getTalkList().size());
        assertEquals(13, held.getTalkList().get(0).getId());
        assertEquals(2, held.getPageInfo().getNextPage());
    }
}
