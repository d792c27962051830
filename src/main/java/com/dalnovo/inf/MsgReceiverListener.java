package com.dalnovo.inf;

/**
 * Told the unread count by MsgHelper.
 */
public interface MsgReceiverListener {
    String getKey();

    void onMsgReceived(Object msg);
}
