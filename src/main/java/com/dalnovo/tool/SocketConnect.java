/*
 * Wraps a WsManager websocket built on the shared OkHttp client and the SDK's IM url. It also
 * holds one reusable message model that carries the current sender and recipient. sendMessage
 * fills data, type, id and time into that same model, serializes it and passes it to the manager,
 * so routing set by callers persists across sends. The public isConnection field is a flag kept by
 * callers, while the isConnection() method asks the manager's status.
 */
package com.dalnovo.tool;

import android.app.Activity;

import com.dalnovo.CSSDK;
import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.tool.net.WsManager;
import com.dalnovo.tool.net.WsStatusListener;
import com.dalnovo.utils.Logd;

import okhttp3.WebSocket;

public class SocketConnect {

    /**
     * Used for toasts and string lookups when a send is refused.
     */
    Activity activity;
    private WsManager manager;
    public ChatMessageModel messageModel;
    public boolean isConnection = false;
    private String TAG = getClass().getSimpleName();
    private WebSocket webSocket;

    public SocketConnect(Activity activity) {
        this.activity = activity;
        WsManager.Builder builder = new WsManager.Builder(activity);
        builder.client(OKHttp3Helper.getInstance().getOkHttpClient());
        builder.wsUrl(CSSDK.getInstance().getImUrl());
        manager = new WsManager(builder);
        messageModel = new ChatMessageModel();
    }


    /**
     * Swaps the listener without starting a connection.
     */
    public void setWsStatusListener(WsStatusListener statusListener) {
        manager.setWsStatusListener(statusListener);
    }

    public void connectService(WsStatusListener statusListener) {
        // The listener is set before startConnect so that the open callback reaches it.
        manager.setWsStatusListener(statusListener);
        manager.startConnect();
    }

    /**
     * 发送消息
     */
    public boolean sendMessage(String text, String type, int id) {
        Logd.i(TAG, "发送消息");
        Logd.i(TAG, manager + ":" + manager.getCurrentStatus());
        // DISCONNECTED counts as not connected: a toast is shown and false returned without sending.
        if (manager == null || manager.getCurrentStatus() == WsManager.DISCONNECTED) {
            Logd.e(TAG, "请先连接");
            Tool.showToast(activity, ResUtil.getStringId(activity, "network_anomaly"));
            return false;
        }
        messageModel.setData(text);
        messageModel.setType(type);
        // The numeric id is sent as a string, so -1 becomes "-1".
        messageModel.setId(id + "");
        messageModel.setTime(Tool.getTime());
        messageModel.setSendStatu(null);

        Logd.e(TAG, "发送消息：" + Json.ObjToString(messageModel));
        try {
            manager.sendMessage(Json.ObjToString(messageModel));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //断开连接
    public void disConnect() {
        // Stops the manager's connection; the isConnection field is not changed here.
        manager.stopConnect();
    }

    /**
     * True whenever the manager status is not DISCONNECTED. Shows a toast when returning false.
     */
    public boolean isConnection() {
        if (manager == null || manager.getCurrentStatus() == WsManager.DISCONNECTED) {
            Logd.e(TAG, "请先连接");
            Tool.showToast(activity, ResUtil.getStringId(activity, "network_anomaly"));
            return false;
        }
        return true;
    }
}
