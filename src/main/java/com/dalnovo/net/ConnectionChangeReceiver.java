package com.dalnovo.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalnovo.tool.Tool;

/**
 * Network change notices (CONNECTIVITY_ACTION), registered by WebSocketService. The socket service
 * and the chat screen each have their own listener field, so neither replaces the other's.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static ConnectionChangeReceiver instance;

    /**
     * The socket service's listener.
     */
    public ConnectionListener connListener;
    /**
     * The chat screen's listener.
     */
    public ConnectionListener chatListener;

    public static ConnectionChangeReceiver getInstance() {
        if (instance == null) {
            instance = new ConnectionChangeReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = Tool.isConnect(context);
        for (ConnectionListener listener : new ConnectionListener[]{connListener, chatListener}) {
            if (listener == null) {
                continue;
            }
            if (connected) {
                listener.onChangedConnect();
            } else {
                listener.onChangedDisConnect();
            }
        }
    }
}
