package com.dalnovo.tool.net;

import okhttp3.Response;

import okio.ByteString;

/**
 * WebSocket 连接状态监听器
 */
public abstract class WsStatusListener {

    /**
     * WebSocket 连接成功
     *
     * @param body 响应体
     */
    public void onOpen(Response body) {
    }

    /**
     * WebSocket 发来消息
     *
     * @param text 返回的文本消息
     */
    public void onMessage(String text) {
    }

    /**
     * WebSocket 发来消息
     *
     * @param bytes 返回的字节流
     */
    public void onMessage(ByteString bytes) {
    }

    /**
     * WebSocket 重连回调
     */
    public void onReconnect() {
    }

    /**
     * WebSocket 正在关闭
     *
     * @param code   状态码
     * @param reason 关闭原因
     */
    public void onClosing(int code, String reason) {
    }

    /**
     * WebSocket 关闭
     *
     * @param code   状态码
     * @param reason 关闭原因
     */
    public void onClosed(int code, String reason) {
    }

    /**
     * WebSocket 错误
     *
     * @param t        错误
     * @param response 响应体
     */
    public void onFailure(Throwable t, Response response) {
    }

}
