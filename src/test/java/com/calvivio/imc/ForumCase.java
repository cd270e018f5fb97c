package com.calvivio.imc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvivio.imc.base.IMC;
import com.calvivio.imc.bean.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import stubs.forum.ForumServer;

/**
 * Base of the forum part's screen tests: the forum server on 8765 for each test, the main looper run
 * until Volley's answers land, direct calls to the server, and a tall screen (lists lay out all rows).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public abstract class ForumCase {
    protected ForumServer server;

    @Before
    public void startServer() {
        server = onPort(() -> ForumServer.start(8765));
    }

    /** Starts a server, waiting up to 2 minutes for the port (another build may hold it a while). */
    public static <T> T onPort(Callable<T> start) {
        for (int i = 0; ; i++) {
            try {
                return start.call();
            } catch (Exception e) {
                if (i == 600) {
                    throw new IllegalStateException(e);
                }
                sleep(200);
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (16 ms frames) until done holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            step();
        }
        step();
    }

    /** One frame of the main looper and a short real sleep for the network threads. */
    public static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        sleep(10);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the server directly: act and key/value pairs; answers the body. */
    public static String call(String act, Object... kv) {
        StringBuilder url = new StringBuilder("http://127.0.0.1:8765/imc?act=" + act);
        try {
            for (int i = 0; i < kv.length; i += 2) {
                url.append('&').append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A user signed in at the server (by openId = nick); answers its id. */
    public static int serverUser(String nick) {
        return id(call("login", "openId", nick, "accessToken", "t", "nickName", nick, "gender", "男", "headImg", ""));
    }

    private static int id(String answer) {
        return Integer.parseInt(answer.replaceAll(".*\"dataObject\":(\\d+).*", "$1"));
    }

    /** serverUser, then the app's logged-in user. */
    public static User logIn(String nick) {
        User user = new User();
        user.setId(serverUser(nick));
        user.setNike(nick);
        IMC.getInstance().setmUser(user);
        return user;
    }

    /** A post stored at the server; answers its id. */
    public static int publish(int userId, int forumId, String title) {
        return id(call("publishpost", "userId", userId, "forumId", forumId, "talkTitle", title, "content", title + "!"));
    }

    /** The first shown TextView under root whose text is text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger pulls the list down by px in steps and lets go (400 px: an XListView refreshes). */
    public static void pullDown(View list, int px) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = 0 == i ? MotionEvent.ACTION_DOWN : 11 == i ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.onTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 50, 200 + px / 10 * Math.min(i, 10), 0));
        }
    }
}
