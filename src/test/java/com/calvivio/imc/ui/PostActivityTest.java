/*
 * Drives the post screen end to end against the forum server. It opens a post that was just
 * published and checks that an outside link goes to the system browser. It then replies to the
 * post and to one floor, going through login and back, and follows the owner's link into
 * MainActivity's user center. The page script never runs, so js stands in for each click the
 * script would handle: it finds the script's first call in the server's HTML and invokes the
 * matching Java method on the WebView's "interface" object by reflection.
 */
package com.calvivio.imc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calvivio.imc.ForumCase;
import com.calvivio.imc.R;
import com.calvivio.imc.bean.Post;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Robolectric runs no JavaScript: the calls the post page's script makes on the interface
 * "interface" are read from the server's page and made on the screen's interface object.
 */
public class PostActivityTest extends ForumCase {

    /**
     * The steps run in order and share one screen. The first reply has to go through login, so
     * each later publish runs as the logged-in user.
     */
    @Test
    public void postPageRepliesToPostAndFloorAndOpensAUser() {
        int owner = serverUser("楼主");
        int postId = publish(owner, 1, "求组队");
        // MainActivity is built first and kept, so that after the owner's link closes the post
        // page, its pause and resume can be checked to land on the user center.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Post post = new Post();
        post.setId(postId);
        // Only the id is set on the Post handed over as "POST". The screen builds the page URL
        // from it, which must end in "act=post&id=" plus that id.
        PostActivity page = Robolectric.buildActivity(PostActivity.class, new Intent().putExtra("POST", post)).setup().get();
        WebView web = page.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.endsWith("act=post&id=" + postId));
        // A URL outside the forum must start an ACTION_VIEW activity and leave the WebView on the
        // post URL, which the next two lines check.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/");   // a link out of the forum
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        page.findViewById(R.id.btn_showreply).performClick();
        js(web, postId, "interface.setparameters");
        EditText content = page.findViewById(R.id.edt_reply_Content);
        page.findViewById(R.id.btn_publish).performClick();
        // The empty-content check comes before any login check, so this toast appears while still
        // logged out.
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
        content.setText("沙发");
        page.findViewById(R.id.btn_publish).performClick();         // logged out: login first
        Intent login = MainActivityTest.loginAsked(page);
        int me = logIn("小明").getId();
        shadowOf(page).receiveResult(login, Activity.RESULT_OK, null);
        // Once login returns RESULT_OK, the screen hands the new user id to the page by loading a
        // javascript: URL, so that is now the last loaded URL.
        assertEquals("javascript:setUserId(" + me + ")", shadowOf(web).getLastLoadedUrl());

        page.findViewById(R.id.btn_publish).performClick();
        // A successful reply reloads the post page. The last loaded URL was the setUserId script,
        // so seeing the post URL again means the publish finished.
        waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(View.GONE, page.findViewById(R.id.ll_reply).getVisibility());
        // The function name "replyFloor" is mapped to the interface's setparametersReply, which
        // makes the next publish a reply to that floor.
        js(web, postId, "replyFloor");                                // the first floor's reply link
        content.setText("同意楼上");
        page.findViewById(R.id.btn_publish).performClick();
        waitFor(() -> View.GONE == page.findViewById(R.id.ll_reply).getVisibility());
        String html = call("post", "id", postId);
        assertTrue(html.contains(">沙发<") && html.contains("小明</a>：同意楼上"));      // a reply to a floor
        page.findViewById(R.id.btn_showreply).performClick();         // the post's reply, after a floor's
        // After a floor reply, opening the post's reply box asks the page for getParameters()
        // instead of reusing the floor's target.
        assertEquals("javascript:getParameters()", shadowOf(web).getLastLoadedUrl());

        // The function name "showUser" is mapped to setUserIdEX. That call must finish the post
        // page and switch MainActivity to the user center.
        js(web, postId, "showUser");                                  // the owner's link
        assertTrue(page.isFinishing());
        main.pause().resume();
        assertEquals(MainActivity.INDEX_USERCENTER, main.get().getCurrentPage());
        waitFor(() -> null != findText(main.get().findViewById(R.id.lv_my), "求组队"));
        assertEquals("楼主", ((TextView) main.get().findViewById(R.id.tv_my_name)).getText().toString());
    }

    /** Makes the page script's first call of function (with literal arguments) on the interface. */
    static void js(WebView web, int postId, String function) {
        // Arguments in HTML attributes carry &quot; for their quotes. Turning it back into " lets
        // each quoted argument be read as a JSON string below.
        String html = call("post", "id", postId).replace("&quot;", "\"");
        // The pattern matches the function name, then "(", then everything up to the first ")"
        // provided it starts with a digit. For example, the text replyFloor(12, "a") gives group 1
        // as 12, "a".
        Matcher m = Pattern.compile(Pattern.quote(function) + "\\((\\d[^)]*)\\)").matcher(html);
        assertTrue(function, m.find());
        String name = function.equals("replyFloor") ? "setparametersReply"
                : function.equals("showUser") ? "setUserIdEX" : function.replace("interface.", "");
        // The arguments are split on ", ", so the text 12, "a" gives two arguments, 12 and "a".
        String[] args = m.group(1).split(", ");
        Object iface = shadowOf(web).getJavascriptInterface("interface");
        try {
            // Every public method with the wanted name is invoked with the same values.
            for (Method method : iface.getClass().getMethods()) {
                if (method.getName().equals(name)) {
                    Object[] values = new Object[args.length];
                    for (int i = 0; i < args.length; i++) {
                        // A quoted argument becomes its unescaped string, and any other argument
                        // is read as an Integer. A bare word that is not a number therefore throws
                        // NumberFormatException.
                        values[i] = args[i].startsWith("\"") ? JsonParser.parseString(args[i]).getAsString() : Integer.valueOf(args[i]);
                    }
                    // getMethods lists only public methods, but their class may not be public, and
                    // reflection would then refuse the call without this.
                    method.setAccessible(true);
                    method.invoke(iface, values);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        step();
    }
}
