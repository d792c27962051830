package com.dalnovo.utils;

import com.dalnovo.CSSDK;
import com.dalnovo.inf.MsgReceiverListener;

import java.util.HashMap;
import java.util.Map;

public class MsgHelper {

    /**
     * Static count shared by all receivers. notifyFragment pushes this value as is.
     */
    public static int msgNumb = 0;
    private static MsgHelper instance = null;
    public Map<String, MsgReceiverListener> listenerMap = new HashMap<>();

    public static MsgHelper getInstance() {
        if (instance == null) {
            instance = new MsgHelper();
        }
        return instance;
    }

    /**
     * Notifies Recevier of new message
     */
    public void notifyFragment() {
        try {
            for (String receiver_key : listenerMap.keySet()) {
                listenerMap.get(receiver_key).onMsgReceived(msgNumb);
            }
            // Runs after every receiver has been notified. An exception before this line, or a
            // null unread listener, skips this update silently.
            CSSDK.getInstance().getUnReadMsgListener().updateMsgNum(msgNumb);
        } catch (Exception ex) {
        }
    }

    /**
     * Only resets the count and notifies no one.
     */
    public void clearMsgNumb() {
        msgNumb = 0;
    }

    public void addMsgReceiver(MsgReceiverListener messageReceiver) {
        if (messageReceiver != null) {
            String key = messageReceiver.getKey();
            listenerMap.remove(key);
            listenerMap.put(key, messageReceiver);
        }
    }

}
