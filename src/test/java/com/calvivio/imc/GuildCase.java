package com.calvivio.imc;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import com.calvivio.imc.Bean.GangUser;
import com.calvivio.imc.Bean.TypeUser;
import com.calvivio.imc.Utils.Net.NetDataEngine;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.guild.GuildServer;

/**
 * Base of the guild part's tests: the guild server on a free port for each test (NetDataEngine.url points
 * at it), waiting on the main looper for OkGo's answers, and direct calls to the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GuildCase {
    protected GuildServer server;

    @Before
    public void startServer() {
        server = GuildServer.start(0);
        NetDataEngine.url = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds (10 s at most), as the forum part's tests do. */
    public static void waitFor(BooleanSupplier done) {
        ForumCase.waitFor(done);
    }

    /** Waits until a Snackbar of the activity shows text. */
    public static void waitForMessage(Activity activity, String text) {
        waitFor(() -> shows(activity.getWindow().getDecorView(), text));
    }

    private static boolean shows(View view, String text) {
        if (view.getId() == R.id.snackbar_text && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The number of rows the list's adapter holds (-1 without adapter). */
    public static int rows(SuperRecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The laid out row at the position, once there. */
    public static View row(SuperRecyclerView list, int position) {
        waitFor(() -> list.getRecyclerView().findViewHolderForAdapterPosition(position) != null);
        return list.getRecyclerView().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until Glide has put its image into the view. */
    public static void waitForImage(ImageView view) {
        waitFor(() -> view.getTag() instanceof Request && ((Request) view.getTag()).isComplete());
    }

    /** Runs one NetDataEngine call to its answer: the data ("" for none); a failure throws its message. */
    public static Object net(Consumer<NetDataEngine.OnNetResponseListener> call) {
        Object[] answer = new Object[1];
        call.accept(new NetDataEngine.OnNetResponseListener() {
            @Override
            public void onFaile(String messege) {
                answer[0] = new AssertionError(messege);
            }

            @Override
            public void onSuccess(NetDataEngine.ActionTag tag, Object object) {
                answer[0] = object == null ? "" : object;
            }
        });
        waitFor(() -> answer[0] != null);
        if (answer[0] instanceof AssertionError) throw (AssertionError) answer[0];
        return answer[0];
    }

    /** Signs in on the server as the QQ user openid and makes the answer Gang's user, as LoginHelper does. */
    public static GangUser signIn(String openid) {
        GangUser qq = new GangUser();
        qq.setOpenid(openid);
        qq.setNickname("nick-" + openid);
        qq.setType(TypeUser.QQ);
        GangUser user = (GangUser) net(l -> NetDataEngine.loginServer(qq, l));
        Gang.instence.handleLogin(user);
        return user;
    }

    /** Calls the server directly as the user id (POST form, key/value pairs): its whole reply. */
    public JsonObject call(long id, String act, Object... kv) {
        StringBuilder form = new StringBuilder("act=" + act);
        try {
            for (int i = 0; i < kv.length; i += 2) {
                form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server.url()).openConnection();
            c.setRequestProperty("id", String.valueOf(id));
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new QQ user on the server who joined the gang (none for 0): its id. */
    public long member(String openid, long gangId) {
        long id = call(0, "login", "GangUser", "{\"openid\":\"" + openid + "\",\"nickname\":\"" + openid + "\"}")
                .getAsJsonObject("dataObject").get("id").getAsLong();
        if (gangId != 0) call(id, "join", "gangId", gangId);
        return id;
    }
}
