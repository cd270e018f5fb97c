/*
 * Runs NetDataEngine's static calls against a JDK HttpServer inside the test that answers every
 * request with whatever the test last put into body, so the body is always set before a call
 * starts. start points NetDataEngine.url at this server. answers records the listener's callbacks
 * while GuildCase.waitFor runs the main looper until the expected number has arrived. The
 * gang-info test instead builds MainActivity, waits for its Snackbar, and reads the request
 * counter.
 */
package com.calvivio.imc.Utils.Net;

import static com.calvivio.imc.GuildCase.waitFor;
import static org.junit.Assert.assertEquals;

import com.calvivio.imc.Bean.GangListBean;
import com.calvivio.imc.Bean.GangUser;
import com.calvivio.imc.Gang;
import com.calvivio.imc.GuildCase;
import com.calvivio.imc.UI.Activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * NetDataEngine's branches on the bodies a small server answers: unparsable, a list without page,
 * a refusal, the cache answered before the network, and a gang info without owner on the guild screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NetDataEngineTest {
    /**
     * Bound to port 0, so the system picks a free port; it is stopped with no delay after each
     * test.
     */
    private HttpServer http;
    /**
     * Written on the test thread and read on the server's handler thread, so it is volatile; the
     * same holds for requests the other way round.
     */
    private volatile String body;
    private volatile int requests;

    @Before
    public void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/gang.do", exchange -> {
            requests++;
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // For an empty body the length is -1, which tells HttpServer to send no body at all; 0
            // would mean a chunked body of unknown length.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
        // The path must match the context created above, because every NetDataEngine call in this
        // class posts there.
        NetDataEngine.url = "http://127.0.0.1:" + http.getAddress().getPort() + "/gang.do";
    }

    @After
    public void stop() {
        http.stop(0);
    }

    /** What the listener hears for the body until the network's answer: "fail:msg", or a list's first gang name. */
    private List<String> answers(String answer, Consumer<NetDataEngine.OnNetResponseListener> call, int count) {
        body = answer;
        List<String> heard = new ArrayList<>();
        call.accept(new NetDataEngine.OnNetResponseListener() {
            @Override
            public void onFaile(String messege) {
                heard.add("fail:" + messege);
            }

            @Override
            public void onSuccess(NetDataEngine.ActionTag tag, Object object) {
                // Only gang lists reach onSuccess in these tests, so the object is read as a
                // GangListBean and only its first gang's name is recorded.
                heard.add(((GangListBean) object).getGangInfos().get(0).getName());
            }
        });
        // The wait ends at exactly count callbacks: with 2, both the cached answer and the network
        // answer have to arrive, and with fewer waitFor fails after 10 s.
        waitFor(() -> heard.size() == count);
        return heard;
    }

    /**
     * A successful list with one page out of one, whose only gang has the given name.
     */
    private static String gangs(String name) {
        return "{\"state\":\"ok\",\"dataObject\":{\"page\":{\"page\":1,\"pageCount\":1},\"gangInfos\":[{\"id\":1,\"name\":\"" + name + "\"}]}}";
    }

    @Test
    public void emptyBodyIsIncorrectFormatAndARefusalGivesItsMessage() {
        String format = "fail:" + NetDataEngine.ERROR_INCORRECTFORMAT;
        // An empty body has nothing to parse, and loadGangInfo reports it as
        // ERROR_INCORRECTFORMAT.
        assertEquals(Arrays.asList(format), answers("", l -> NetDataEngine.loadGangInfo(1, l), 1));
        // With state fail, the server's msg reaches onFaile unchanged.
        assertEquals(Arrays.asList("fail:帮派不存在"),
                answers("{\"state\":\"fail\",\"msg\":\"帮派不存在\"}", l -> NetDataEngine.loadGangInfo(1, l), 1));
    }

    @Test
    public void gangInfoWithoutOwnerFailsOnceAndIsNotAskedAgain() {
        GangUser user = new GangUser();
        user.setId(1);
        user.setGangId(1);
        // The user must already be in gang 1, so that MainActivity asks for that gang's info when
        // it starts.
        Gang.instence.setUser(user);
        // A gang info that parses but has no owner.
        body = "{\"state\":\"ok\",\"dataObject\":{\"id\":1,\"name\":\"A\"}}";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GuildCase.waitForMessage(activity, NetDataEngine.ERROR_INCORRECTFORMAT);
        // The test expects one request: after the format error, the screen does not ask again
        // while the message shows.
        assertEquals(1, requests);
    }

    @Test
    public void listWithoutPageFailsFromTheNetworkIsSilentFromTheCacheAndTheCacheComesFirst() {
        // Every call below asks for page 1, so each one may first read the cache that the one
        // before it stored.
        Consumer<NetDataEngine.OnNetResponseListener> firstPage = l -> NetDataEngine.loadGangList(1, l);
        assertEquals(Arrays.asList("fail:" + NetDataEngine.ERROR_INCORRECTFORMAT),
                answers("{\"state\":\"ok\",\"dataObject\":{\"gangInfos\":[]}}", firstPage, 1));
        assertEquals(Arrays.asList("A"), answers(gangs("A"), firstPage, 1)); // the cached list without page: silence
        assertEquals(Arrays.asList("A", "B"), answers(gangs("B"), firstPage, 2)); // cache, then network
    }
}
