package com.dalnovo.utils;

import com.dalnovo.inf.ChatReceiverListener;
import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.model.StatuModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天窗口消息提醒
 */
public class ChatHelper {

    /**
     * Listeners are keyed by getKey(), so each key holds at most one listener.
     */
    public Map<String, ChatReceiverListener> listenerMap = new HashMap<>();
    private static ChatHelper instance = null;

    public static ChatHelper getInstance() {
        if (instance == null) {
            instance = new ChatHelper();
        }
        return instance;
    }

    /**
     * Notifies Recevier of new message
     */
    public void notifyHandlerMessage(ChatMessageModel messageModel) {
        try {
            // Exceptions from any listener are caught and dropped, so callers never see them. Once
            // one is thrown, the remaining listeners in the loop are not called.
            for (String receiver_key : listenerMap.keySet()) {
                listenerMap.get(receiver_key).pushHandlerMessage(messageModel);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Notifies Recevier of chat statu
     */
    public void notifyChatStatus(boolean showFqa, boolean getHistory, StatuModel statuModel) {
        try {
            for (String receiver_key : listenerMap.keySet()) {
                listenerMap.get(receiver_key).pushChatStatus(showFqa, getHistory, statuModel);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Notifies Recevier to refresh history
     */
    public void notifyRefreshHistory() {
        try {
            for (String receiver_key : listenerMap.keySet()) {
                listenerMap.get(receiver_key).refreshHistory();
            }
        } catch (Exception ex) {
        }
    }

    public void addChatReceiver(ChatReceiverListener chatReceiver) {
        // A null receiver is ignored. A receiver whose key is already present replaces the earlier
        // one.
        if (chatReceiver != null) {
            String key = chatReceiver.getKey();
            listenerMap.remove(key);
            listenerMap.put(key, chatReceiver);
        }
    }

}
