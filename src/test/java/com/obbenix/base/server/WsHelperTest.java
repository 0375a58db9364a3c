/*
 * Tests the IM login and websocket page calls against a local MockWebServer. setUp starts the
 * server, points Constant's base URL at it, and registers this instance on EventBus to collect
 * IMLoginMessage URLs; tearDown undoes both. adaptIM sends the login through the generic call
 * entry as a JSON array of method name and arguments, with no callback. The tests cover keeping
 * the login, connecting with it while relaying server messages and a heartbeat, and a refused
 * upgrade.
 */
package com.obbenix.base.server;

import static org.junit.Assert.*;

import com.obbenix.Page;
import com.obbenix.base.common.Constant;
import com.obbenix.ywt.activity.CusMainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WsHelperTest {
    /**
     * Each test enqueues the one response its connect attempt will get.
     */
    private final MockWebServer server = new MockWebServer();
    private Page page;
    private final List<String> imLogins = new ArrayList<>();

    @Subscribe
    public void onImLogin(IMLoginMessage message) {
        imLogins.add(message.getUrl());
    }

    @Before
    public void setUp() throws Exception {
        page = new Page(Robolectric.buildActivity(CusMainActivity.class).setup().get());
        server.start();
        // Must follow start(), which fixes the port.
        Constant.buildURL("http://localhost:" + server.getPort() + "/app");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        EventBus.getDefault().unregister(this);
    }

    private void adaptIM(String userId, String token) {
        // The callback is null, so adaptIM's effect is checked through WsHelper state and posted
        // events.
        page.call("call", "[\"adaptIM\",{\"userId\":\"" + userId + "\",\"userName\":\"u\",\"accessToken\":\"" + token + "\",\"timestamp\":\"100\"}]", null);
    }

    @Test
    public void adaptImKeepsLoginForImPage() {
        // An empty user id keeps no login and posts nothing.
        adaptIM("", "tk");
        assertFalse(WsHelper.hasLoginInfo());
        assertTrue(imLogins.isEmpty());
        adaptIM("7", "tk");
        assertTrue(WsHelper.hasLoginInfo());
        // The H5 URL carries userId, ts and token from the adaptIM arguments, and exactly one
        // login event is posted, holding that URL.
        assertEquals("http://portal.example/app/uapp/im/index.html?userId=7&ts=100&token=tk", WsHelper.buildH5Url());
        assertEquals(Collections.singletonList(WsHelper.buildH5Url()), imLogins);
    }

    @Test
    public void wsConnectPassesServerMessagesAndSendsHeartbeat() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                // The server sends one event as the socket opens; the client must relay it to the
                // ws callback.
                ws.send("{\"event\":\"msg\",\"text\":\"hi\"}");
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                // Collects what the client sends, so the test can catch the heartbeat.
                received.add(text);
            }
        }));
        adaptIM("7", "tk");
        page.call("call", "[\"wsConnect\",{}]", "ws");
        assertEquals("hi", page.answerJson("ws").getString("text"));
        // The upgrade request carries the same login values under /app/ws/im.
        assertEquals("/app/ws/im?userId=7&ts=100&token=tk", server.takeRequest().getPath());
        // Waits up to 10 seconds for the client's first message, expected to be a ping with a
        // positive seq_id.
        JSONObject beat = new JSONObject(received.poll(10, TimeUnit.SECONDS));
        assertEquals("ping", beat.getString("event"));
        assertTrue(beat.getLong("seq_id") > 0);
    }

    @Test
    public void wsConnectRefusedTellsPage() throws Exception {
        // A 404 instead of an upgrade makes the connect fail. No adaptIM runs first.
        server.enqueue(new MockResponse().setResponseCode(404));
        page.call("call", "[\"wsConnect\",{}]", "fail");
        assertEquals("CONNECT_FAIL", page.answerJson("fail").getString("status"));
    }
}
