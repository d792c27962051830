/*
 * Keeps one okhttp WebSocket to a set URL and hands its events to a single WsStatusListener on the
 * main thread. startConnect opens it, and stopConnect closes it and ends reconnecting. A failed
 * socket, or one the other side closed, is opened again by tryReconnect through reconnectRunnable,
 * with delays that double up to a cap. The main-thread Handler serialises all state changes from
 * socket events, and Listener.post drops events from any socket that is no longer the current one.
 */
package com.dalnovo.tool.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalnovo.tool.Tool;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * One okhttp WebSocket to wsUrl. Every WsStatusListener callback runs on the main thread. A socket
 * that fails or is closed by the other side is opened again after a growing delay while the
 * network is up; stopConnect closes it for good.
 */
public class WsManager {
    /**
     * Values of currentStatus; RECONNECT means a reopen is waiting on the handler.
     */
    public static final int DISCONNECTED = -1;
    public static final int CONNECTING = 0;
    public static final int CONNECTED = 1;
    public static final int RECONNECT = 2;

    /**
     * Backoff is RECONNECT_BASE_MS shifted left by at most 5 and capped at RECONNECT_MAX_MS, so
     * the waits run 1s, 2s, 4s, 8s, 16s, then 30s for every later try.
     */
    private static final long RECONNECT_BASE_MS = 1000;
    private static final long RECONNECT_MAX_MS = 30000;

    private final Context context;
    private final OkHttpClient client;
    private final String wsUrl;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WsStatusListener wsStatusListener;
    private WebSocket webSocket;
    /**
     * Volatile because getCurrentStatus and sendMessage may read it from threads other than the
     * main one.
     */
    private volatile int currentStatus = DISCONNECTED;
    private boolean manualClose;
    private int reconnectCount;

    /**
     * Posted by tryReconnect and run on the main thread; onReconnect is told before the new socket
     * is opened.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (wsStatusListener != null) {
                wsStatusListener.onReconnect();
            }
            connect();
        }
    };

    /**
     * wsUrl must be set on the builder before startConnect, because connect builds the request
     * from it; a missing client falls back to a new default OkHttpClient.
     */
    public WsManager(Builder builder) {
        context = builder.context;
        client = builder.client != null ? builder.client : new OkHttpClient();
        wsUrl = builder.wsUrl;
    }

    public void setWsStatusListener(WsStatusListener wsStatusListener) {
        this.wsStatusListener = wsStatusListener;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    /**
     * Drops any pending reopen so only one connect runs, and resets the count so the next backoff
     * starts at 1s again.
     */
    public void startConnect() {
        manualClose = false;
        handler.removeCallbacks(reconnectRunnable);
        reconnectCount = 0;
        connect();
    }

    /**
     * manualClose stops tryReconnect from scheduling anything, and nulling webSocket makes
     * Listener.post drop the close events of this socket.
     */
    public void stopConnect() {
        manualClose = true;
        handler.removeCallbacks(reconnectRunnable);
        currentStatus = DISCONNECTED;
        if (webSocket != null) {
            webSocket.close(1000, "normal close");
            webSocket = null;
        }
    }

    /**
     * False when no socket is open.
     */
    public boolean sendMessage(String msg) {
        // Read once into a local so the null check and the send use the same socket even if
        // stopConnect clears the field in between.
        WebSocket ws = webSocket;
        if (ws == null || currentStatus != CONNECTED) {
            return false;
        }
        return ws.send(msg);
    }

    private void connect() {
        if (webSocket != null) {
            // a fresh socket replaces the old one, whose later events are ignored
            webSocket.cancel();
        }
        currentStatus = CONNECTING;
        Request request = new Request.Builder().url(wsUrl).build();
        webSocket = client.newWebSocket(request, new Listener());
    }

    /**
     * With the network down, nothing is scheduled, so the socket stays closed until startConnect
     * is called again.
     */
    private void tryReconnect() {
        if (manualClose || !Tool.isConnect(context)) {
            currentStatus = DISCONNECTED;
            return;
        }
        currentStatus = RECONNECT;
        // Example: with reconnectCount 3 the wait is 1000 << 3 = 8000 ms; with 7 the shift stays
        // 5, giving 32000 ms, which is capped to 30000.
        long delay = Math.min(RECONNECT_BASE_MS << Math.min(reconnectCount, 5), RECONNECT_MAX_MS);
        reconnectCount++;
        handler.postDelayed(reconnectRunnable, delay);
    }

    /**
     * Moves okhttp's callbacks to the main thread and drops those of a replaced socket.
     */
    private class Listener extends WebSocketListener {
        /**
         * Compares by identity against the current field on the main thread, so callbacks of a
         * socket that connect or stopConnect has replaced never change state.
         */
        private void post(final WebSocket ws, final Runnable r) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ws == webSocket) {
                        r.run();
                    }
                }
            });
        }

        @Override
        public void onOpen(WebSocket ws, final Response response) {
            post(ws, new Runnable() {
                @Override
                public void run() {
                    currentStatus = CONNECTED;
                    // A successful open resets the backoff, so a later drop is retried after 1s.
                    reconnectCount = 0;
                    if (wsStatusListener != null) wsStatusListener.onOpen(response);
                }
            });
        }

        @Override
        public void onMessage(WebSocket ws, final String text) {
            post(ws, new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null) wsStatusListener.onMessage(text);
                }
            });
        }

        @Override
        public void onMessage(WebSocket ws, final ByteString bytes) {
            post(ws, new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null) wsStatusListener.onMessage(bytes);
                }
            });
        }

        @Override
        public void onClosing(final WebSocket ws, final int code, final String reason) {
            // Answers the other side's close on okhttp's thread so the close handshake completes
            // and onClosed follows, which is where a reconnect is scheduled.
            ws.close(code, reason);
            post(ws, new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null) wsStatusListener.onClosing(code, reason);
                }
            });
        }

        @Override
        public void onClosed(WebSocket ws, final int code, final String reason) {
            post(ws, new Runnable() {
                @Override
                public void run() {
                    currentStatus = DISCONNECTED;
                    if (wsStatusListener != null) wsStatusListener.onClosed(code, reason);
                    tryReconnect();
                }
            });
        }

        @Override
        public void onFailure(WebSocket ws, final Throwable t, final Response response) {
            post(ws, new Runnable() {
                @Override
                public void run() {
                    currentStatus = DISCONNECTED;
                    if (wsStatusListener != null) wsStatusListener.onFailure(t, response);
                    tryReconnect();
                }
            });
        }
    }

    public static class Builder {
        private final Context context;
        private OkHttpClient client;
        private String wsUrl;

        public Builder(Context context) {
            // Keeps the application context when there is one, so a passed Activity is not held by
            // the manager.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Builder wsUrl(String wsUrl) {
            this.wsUrl = wsUrl;
            return this;
        }
    }
}
