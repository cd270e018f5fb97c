/*
 * Walks the new-post flow from the community tab to a stored post. Publishing is refused first
 * without a forum, then without content. Once both are filled in, publishing while logged out goes
 * through login, and the screen then sends the post, finishes and opens the new Post. The last two
 * asserts read the forum and post pages back from the server.
 */
package com.calvivio.imc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvivio.imc.ForumCase;
import com.calvivio.imc.R;
import com.calvivio.imc.bean.Post;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PublishPostActivityTest extends ForumCase {

    @Test
    public void publishChoosesForumAndTypeLogsInAndStoresThePost() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The community tab is selected first, and the create button then starts
        // PublishPostActivity. The same intent is used to build that screen.
        main.findViewById(R.id.rb_community).performClick();
        main.findViewById(R.id.btn_createpost).performClick();
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(PublishPostActivity.class.getName(), create.getComponent().getClassName());

        PublishPostActivity publish = Robolectric.buildActivity(PublishPostActivity.class, create).setup().get();
        GridView forums = publish.findViewById(R.id.gv_froums);
        // The forum grid fills in from the server in the background, so the test waits until all
        // four forums are shown.
        waitFor(() -> 4 == forums.getAdapter().getCount());
        publish.findViewById(R.id.btn_publish).performClick();
        assertEquals("请选择板块！", ShadowToast.getTextOfLatestToast());
        // Grid position 1 is 攻略心得. The server check below looks for it under forumId 2.
        shadowOf(forums).performItemClick(1);
        assertEquals("选择板块：攻略心得", ((TextView) publish.findViewById(R.id.tv_froum)).getText().toString());
        ((Spinner) publish.findViewById(R.id.sp_type)).setSelection(2);
        ((EditText) publish.findViewById(R.id.edt_title)).setText("打法分享");
        // A title alone is still refused. The toast asks for both title and content.
        publish.findViewById(R.id.btn_publish).performClick();
        assertEquals("标题和内容不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.edt_content)).setText("先清小怪");

        publish.findViewById(R.id.btn_publish).performClick();       // logged out: login first
        Intent login = MainActivityTest.loginAsked(publish);
        logIn("作者");
        shadowOf(publish).receiveResult(login, Activity.RESULT_OK, null);
        // After login returns RESULT_OK, the screen publishes without another click and then
        // finishes.
        waitFor(publish::isFinishing);
        Post post = (Post) shadowOf(publish).getNextStartedActivity().getSerializableExtra("POST");
        assertTrue(call("forum", "forumId", 2).contains("\"id\":" + post.getId() + ",\"forumName\":\"攻略心得\""));
        // The type at spinner position 2 shows up as the "[分享]" prefix in the stored title.
        assertTrue(call("post", "id", post.getId()).contains("[分享] 打法分享"));
    }
}
