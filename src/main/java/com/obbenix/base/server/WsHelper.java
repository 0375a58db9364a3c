/*
 * Keeps an instant-message login in preferences and keeps one OkHttp web socket signed with that
 * login. save stores the four login values and posts an IMLoginMessage with the signed IM page URL
 * once userId and accessToken are both non-empty. connect replaces any current socket. Under the
 * class lock, its listener ignores every event from a socket that is no longer the static
 * webSocket. On open it starts a daemon heartbeat timer, and it passes each server text to the
 * callback. fail clears the socket, and stop clears the timer, so the next connect starts from
 * nothing.
 */
package com.obbenix.base.server;

import com.obbenix.base.common.Constant;
import com.obbenix.base.common.http.unofficial.OkClients;
import com.obbenix.base.pub.JFunction;
import com.obbenix.base.server.pojo.Action;
import com.obbenix.base.server.pojo.Request;
import com.obbenix.base.server.pojo.WSLogin;
import com.obbenix.base.server.pojo.WsStatus;
import com.obbenix.base.tool.SPUtils;
import com.obbenix.base.tool.UtilJson;
import com.obbenix.base.tool.UtilPub;
import com.obbenix.h5.application.H5Application;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.greenrobot.eventbus.EventBus;

/**
 * Instant messages: the login kept in SharedPreferences file TB_US_PARAM, the IM page's URL and
 * one web socket to the server with a heartbeat.
 */
public class WsHelper {

    private static final String SP_FILE = "TB_US_PARAM";
    /** The IM page, relative to the H5 adapter's home page. */
    public static final String IM_PAGE = "im/index.html";
    /** The socket's path, after Constant.HOST_URL. */
    public static final String WS_PATH = "/ws/im";
    /**
     * Interval between heartbeats; the first beat goes out as soon as the socket opens (delay 0).
     */
    public static final long HEARTBEAT_MILLIS = 30000L;

    private static WsStatus status;
    /**
     * The only socket the listener answers for; events from any earlier socket are dropped.
     */
    private static WebSocket webSocket;
    private static Timer heartbeat;
    /**
     * Never reset, so heartbeat ids keep rising across reconnects.
     */
    private static long seqId = 0;

    public static void save(String userId, String userName, String accessToken, String timestamp) {
        SPUtils.put(SP_FILE, "userId", userId);
        SPUtils.put(SP_FILE, "userName", userName);
        SPUtils.put(SP_FILE, "accessToken", accessToken);
        SPUtils.put(SP_FILE, "timestamp", timestamp);
        // Posts only when both userId and accessToken are non-empty; saving an empty token stores
        // it but posts nothing.
        if (hasLoginInfo())
            EventBus.getDefault().post(new IMLoginMessage(buildH5Url()));
    }

    public static boolean hasLoginInfo() {
        return UtilPub.isNotEmpty(get("userId")) && UtilPub.isNotEmpty(get("accessToken"));
    }

    public static String buildH5Url() {
        return login(H5Application.getH5Adapter().getHomePageUrl() + IM_PAGE);
    }

    /**
     * Opens a new socket, dropping any earlier one. Every text the server sends goes to callback;
     * a failed or closed socket gives it {status: CONNECT_FAIL, msg}.
     */
    public static synchronized void connect(JFunction callback) {
        // An event from the cancelled socket fails the ws != webSocket test, because webSocket is
        // replaced below while this method holds the lock.
        if (webSocket != null) {
            webSocket.cancel();
            stop();
        }
        status = WsStatus.CONNECTING;
        String url = login(Constant.HOST_URL.replaceFirst("^http", "ws") + WS_PATH);
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).build();
        webSocket = OkClients.okHttpClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                synchronized (WsHelper.class) {
                    // A socket replaced before it opened must not start a timer or overwrite
                    // status.
                    if (ws != webSocket) return;
                    status = WsStatus.CONNECT_SUCCESS;
                    // Daemon thread, so the timer does not keep the process alive; stop cancels
                    // it.
                    heartbeat = new Timer(true);
                    heartbeat.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Each beat takes the next id, so beats are numbered 1, 2, 3 and so
                            // on, one every 30 seconds.
                            Request beat = new Request.Builder().event(Action.HEARTBEAT.getEvent()).seqId(nextSeqId()).build();
                            ws.send(UtilJson.toJson(beat));
                        }
                    }, 0, HEARTBEAT_MILLIS);
                }
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                if (ws == webSocket) callback.apply(text);
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                // Answers the server's close with the same code, which leads on to onClosed.
                ws.close(code, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                // After the first of onClosed and onFailure, webSocket is null, so fail ignores
                // the second and the callback hears one failure.
                fail(ws, callback, "closed " + code + " " + reason);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                fail(ws, callback, String.valueOf(t));
            }
        });
    }

    /**
     * Synchronized because the timer thread calls it; the pre-increment makes the first id 1.
     */
    private static synchronized long nextSeqId() {
        return ++seqId;
    }

    /**
     * State is reset under the class lock, and then the callback gets a map rather than a text, so
     * callers must handle both.
     */
    private static void fail(WebSocket ws, JFunction callback, String msg) {
        synchronized (WsHelper.class) {
            if (ws != webSocket) return;
            status = WsStatus.CONNECT_FAIL;
            webSocket = null;
            stop();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("status", WsStatus.CONNECT_FAIL);
        map.put("msg", msg);
        callback.apply(map);
    }

    /**
     * Only the timer; both callers already hold the class lock.
     */
    private static void stop() {
        if (heartbeat != null) {
            heartbeat.cancel();
            heartbeat = null;
        }
    }

    /**
     * Signs the URL with userId, timestamp and accessToken; get passes an empty text for any value
     * not stored.
     */
    private static String login(String url) {
        return new WSLogin(url, get("userId"), get("timestamp"), get("accessToken")).buildLoginUrl();
    }

    private static String get(String key) {
        return SPUtils.get(SP_FILE, key, "");
    }
}
