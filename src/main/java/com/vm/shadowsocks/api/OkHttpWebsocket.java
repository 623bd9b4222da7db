/*
 * Keeps one process-wide websocket on the shared OkHttp client and tracks its lifecycle in a
 * status that any thread can poll. connect replaces the socket and installs a listener that
 * updates the status and forwards events to the one registered callback, but only while that
 * listener's socket is still the current one. close asks an open socket for a normal close; cancel
 * drops the socket at once and marks the state Canceled.
 */
package com.vm.shadowsocks.api;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The one websocket of the heartbeat.
 */
public class OkHttpWebsocket {

    public enum Status {IDLE, Connecting, Open, Closing, Closed, Canceled}

    public interface WebsocketCallback {
        void onOpen();

        void onMessage(String text);

        void onClosing();

        void onFailure(int code, String errMsg);

        void onClosed(int code);
    }

    /**
     * Volatile so that getStatus on any thread sees the value last written by the listener or by
     * connect, close and cancel.
     */
    private static volatile Status status = Status.IDLE;
    private static WebSocket webSocket;
    private static WebsocketCallback callback;

    public static Status getStatus() {
        return status;
    }

    public static void setWebsocketCallback(WebsocketCallback websocketCallback) {
        callback = websocketCallback;
    }

    public static void removeWebsocketCallback() {
        callback = null;
    }

    public static synchronized void connect(String url) {
        status = Status.Connecting;
        // An earlier socket is not closed here; replacing the field is what makes current() ignore
        // that socket's late events.
        webSocket = OKHttpUtil.client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                if (!current(ws)) return;
                status = Status.Open;
                if (callback != null) callback.onOpen();
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                if (current(ws) && callback != null) callback.onMessage(text);
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                // Answers the peer's close before the staleness check, so even a replaced socket
                // finishes its close handshake.
                ws.close(code, reason);
                if (!current(ws)) return;
                status = Status.Closing;
                if (callback != null) callback.onClosing();
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                if (!current(ws)) return;
                status = Status.Closed;
                if (callback != null) callback.onClosed(code);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                if (!current(ws)) return;
                status = Status.Closed;
                // When there is no HTTP response, as on a connection error, the code passed on is
                // -1.
                if (callback != null) callback.onFailure(response == null ? -1 : response.code(), t.getMessage());
            }
        });
    }

    /** Whether the events are of the socket in use, not of one closed or replaced before. */
    private static synchronized boolean current(WebSocket ws) {
        return ws == webSocket;
    }

    public static boolean send(String text) {
        return webSocket != null && webSocket.send(text);
    }

    public static void close(String reason) {
        // Only an Open socket is closed; in any other state, such as Connecting, nothing happens
        // and the status is left as it is.
        if (webSocket != null && status == Status.Open) {
            status = Status.Closing;
            webSocket.close(1000, reason);
        }
    }

    public static synchronized void cancel() {
        if (webSocket != null) {
            webSocket.cancel();
            webSocket = null;
        }
        // Set even when there was no socket, so after cancel the status reads Canceled.
        status = Status.Canceled;
    }
}
