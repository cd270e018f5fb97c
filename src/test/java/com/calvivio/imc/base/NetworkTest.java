/*
 * Opens a JDK HttpServer on loopback port 8765, the port the forum code calls, and retries through
 * ForumCase.onPort while that port is busy. It has one /imc context that returns the body field.
 * ask sets body, starts a Network request with a callback that records "success:hint", and runs
 * the looper until a callback arrives after the request has started. The tests check how state,
 * msg and dataObject turn into that pair, and what Network stores in IMC's instance.
 */
package com.calvivio.imc.base;

import static com.calvivio.imc.ForumCase.onPort;
import static com.calvivio.imc.ForumCase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvivio.imc.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/**
 * Network.OnOK's rules, fed odd replies by a server on the forum's port that answers every request
 * with the body the test sets.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private HttpServer server;
    /**
     * Set on the test thread and read on the server's thread.
     */
    private volatile String body;

    @Before
    public void start() {
        server = onPort(() -> HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0));
        server.createContext("/imc", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Every body used here is non-empty, so its byte length is sent as the fixed content
            // length.
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** The server's answer to a request given reply: "true|false:hint". */
    private String ask(String reply, Consumer<Network.OnNetworkReturn> request) {
        body = reply;
        String[] got = new String[1];
        request.accept((success, hint) -> got[0] = success + ":" + hint);
        got[0] = null;                                                // not a cached answer
        // Only a callback that comes after the reset ends the wait, so an answer given during
        // accept is not counted.
        waitFor(() -> null != got[0]);
        return got[0];
    }

    @Test
    public void aStateOtherThanOkOrNoneFailsWithItsMessageButNotForTheForumList() {
        Network network = new Network(RuntimeEnvironment.getApplication());
        // A state other than ok fails, and its msg becomes the hint.
        assertEquals("false:版块不存在", ask("{\"state\":\"error\",\"msg\":\"版块不存在\"}", r -> network.loadFroum(r, 9, 1)));
        // A reply with no state also fails; only the prefix is checked.
        assertTrue(ask("{\"msg\":\"no state\"}", network::loadHome).startsWith("false:"));
        // loadFromList ignores the error state, stores the list and reports success with a null
        // hint.
        assertEquals("true:null", ask("{\"state\":\"error\",\"dataObject\":[{\"id\":3,\"name\":\"交易\"}]}", network::loadFromList));
        assertEquals("交易", IMC.getInstance().getmFroumList().get(0).getName());
    }

    @Test
    public void aShortDataObjectIsEmptyExceptForLoginAndTheForumListAndAnUnparsableOneATypeError() {
        Context context = RuntimeEnvironment.getApplication();
        Network network = new Network(context);
        IMC.getInstance().getmUser().setNike("小明");
        IMC.getInstance().getmUser().setGender("男");
        IMC.getInstance().getmUser().setOpenid("o");
        IMC.getInstance().getmUser().setToken("t");
        IMC.getInstance().getmUser().setHeadImg("h");
        // Both hints are app string resources, read from the same context that Network was given.
        String empty = "false:" + context.getString(R.string.ReturnIsEmpty), wrong = "false:" + context.getString(R.string.ReturnTypeError);
        // loadHome treats a dataObject whose JSON text is this short as empty; one character more
        // and it gets parsed instead.
        assertEquals(empty, ask("{\"state\":\"ok\",\"dataObject\":{\"a\":1234}}", network::loadHome));      // 10 characters
        assertEquals(wrong, ask("{\"state\":\"ok\",\"dataObject\":{\"a\":12345}}", network::loadHome));     // 11, no banner
        // A banner that is a string rather than a list cannot be parsed as the home bean.
        assertEquals(wrong, ask("{\"state\":\"ok\",\"dataObject\":{\"banner\":\"none at all\"}}", network::loadHome));

        // login accepts the two-character dataObject 42 and stores it as the user's id.
        assertEquals("true:null", ask("{\"state\":\"ok\",\"dataObject\":42}", network::login));
        assertEquals(42, IMC.getInstance().getmUser().getId());
        // A dataObject that is not a number fails login as a type error.
        assertEquals(wrong, ask("{\"state\":\"ok\",\"dataObject\":\"x42\"}", network::login));
        // An empty array is accepted for the forum list and leaves an empty list.
        assertEquals("true:null", ask("{\"state\":\"ok\",\"dataObject\":[]}", network::loadFromList));
        assertTrue(IMC.getInstance().getmFroumList().isEmpty());
        // An object where an array is expected is a type error.
        assertEquals(wrong, ask("{\"state\":\"ok\",\"dataObject\":{\"id\":3}}", network::loadFromList));
    }
}
