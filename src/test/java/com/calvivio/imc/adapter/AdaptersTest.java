/*
 * Builds HomeAdapter and CommunityAdapter from JSON parsed by Gson, shows each one in a ListView
 * that fills a plain Activity, and checks the view type of every position, which bean sits at a
 * position, and which texts appear. The h2000dp screen is tall enough for every row to be laid
 * out, so the list's child count can equal the adapter's count. The last test hands a laid-out row
 * to getView for another post and reads the cover view's private mUrl field.
 */
package com.calvivio.imc.adapter;

import static com.calvivio.imc.ForumCase.findText;
import static com.calvivio.imc.ForumCase.step;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.calvivio.imc.R;
import com.calvivio.imc.base.IMC;
import com.calvivio.imc.bean.ChatRoom;
import com.calvivio.imc.bean.CommunityBean;
import com.calvivio.imc.bean.HomeBean;
import com.calvivio.imc.bean.Post;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The row layouts of the home and community lists, with and without rooms or activities. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AdaptersTest {
    /**
     * Post A (id 7) has a picture address on the loopback address and post B (id 8) has none, so
     * binding B into A's row shows whether the old picture is dropped.
     */
    private static final String POSTS = "[{\"id\":7,\"mobilePic\":\"http://127.0.0.1:9/a.png\",\"talkTitle\":\"帖A\",\"replyCount\":\"0\"},{\"id\":8,\"talkTitle\":\"帖B\",\"replyCount\":\"2\"}]";
    /**
     * One activity per test instance; each call to show replaces its content view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The adapter in a shown list, laid out, then again after a change of data; answers its row types. */
    private int[] show(BaseAdapter adapter, String... texts) {
        ListView list = new ListView(activity);
        activity.setContentView(list);
        list.setAdapter(adapter);
        // The first step lays out the list; notifyDataSetChanged then makes every row bind again,
        // and the second step lays the rebound rows out.
        step();
        adapter.notifyDataSetChanged();
        step();
        // All rows are children at once, which only holds because the screen is tall enough.
        assertEquals(adapter.getCount(), list.getChildCount());
        for (String text : texts) {
            assertNotNull(text, findText(list, text));
        }
        int[] types = new int[adapter.getCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = adapter.getItemViewType(i);
        }
        return types;
    }

    /**
     * rooms goes in raw as the homeTalk array; with homeNum 2 and homePeople 9 the texts checked
     * below are "共有2房间" and "在线9人".
     */
    private static HomeBean home(String rooms) {
        return new Gson().fromJson("{\"banner\":[{\"id\":1,\"title\":\"横幅\"}],\"homeTalk\":" + rooms + ",\"talk\":" + POSTS
                + ",\"user\":[{\"id\":3,\"nike\":\"星\"}],\"homeNum\":2,\"homePeople\":9}", HomeBean.class);
    }

    @Test
    public void homeRowsWithAndWithoutRooms() {
        HomeAdapter rooms = new HomeAdapter(activity, home("[{\"name\":\"房A\",\"useNum\":\"1\",\"allNum\":\"5\"},{\"name\":\"房B\"}]"));
        // There are eight positions: one each of types 0 and 1, the two rooms as type 2, one of
        // type 3, the two posts as type 4, and one of type 5. Position 2 is therefore room A, and
        // position 6 is post B.
        assertArrayEquals(new int[]{0, 1, 2, 2, 3, 4, 4, 5}, show(rooms, "横幅", "共有2房间", "在线9人", "房B", "帖B", "星"));
        assertEquals("房A", ((ChatRoom) rooms.getItem(2)).getName());
        assertEquals(8, ((Post) rooms.getItem(6)).getId());

        HomeAdapter none = new HomeAdapter(activity, home("[]"));
        // Without rooms, the positions of types 1 and 2 drop out, so post A moves to position 2.
        assertArrayEquals(new int[]{0, 3, 4, 4, 5}, show(none, "横幅", "帖A", "帖B", "星"));
        assertEquals(7, ((Post) none.getItem(2)).getId());
    }

    private static BaseAdapter community(String activities) {
        // CommunityAdapter reads the community data from IMC's instance, so the bean is set there
        // before the adapter is built.
        IMC.getInstance().setCommunityBean(new Gson().fromJson("{\"forum\":[{\"id\":1,\"name\":\"综合\"}],\"huodong\":"
                + activities + ",\"recTalk\":" + POSTS + "}", CommunityBean.class));
        return new CommunityAdapter(IMC.getInstance(), null);
    }

    @Test
    public void communityRowsWithAndWithoutActivities() {
        BaseAdapter activities = community("[{\"id\":1,\"talkTitle\":\"活动一\",\"endTime\":\"2030-06-30\",\"replyNum\":\"3\"}]");
        // One activity gives types 0, 1, 2, 3, 3; its row shows the title and the end date after
        // "截止：", and the posts start at position 3.
        assertArrayEquals(new int[]{0, 1, 2, 3, 3}, show(activities, "综合", "活动一", "截止：2030-06-30", "帖A", "帖B"));
        assertEquals(8, ((Post) activities.getItem(4)).getId());

        BaseAdapter none = community("[]");
        // With no activities only type 2 drops out, and type 1 stays, so post B is at position 3.
        assertArrayEquals(new int[]{0, 1, 3, 3}, show(none, "综合", "帖A", "帖B"));
        assertEquals(8, ((Post) none.getItem(3)).getId());
    }

    @Test
    public void aRecycledPostRowDropsThePictureOfItsLastPost() {
        // In both adapters without rooms or activities, post A is at position 2 and post B at
        // position 3, so child 2 is A's row.
        for (BaseAdapter adapter : new BaseAdapter[]{new HomeAdapter(activity, home("[]")), community("[]")}) {
            show(adapter);
            ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            View row = adapter.getView(3, list.getChildAt(2), list);             // post B takes post A's row
            // mUrl is read by reflection, and it must be null after B, which has no mobilePic, is
            // bound into the row.
            assertNull(ReflectionHelpers.getField(row.findViewById(R.id.iv_postcover), "mUrl"));
        }
    }
}
