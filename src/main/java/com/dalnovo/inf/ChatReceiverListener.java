package com.dalnovo.inf;

import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.model.StatuModel;

/**
 * Told socket messages and chat status by ChatHelper.
 */
public interface ChatReceiverListener {
    String getKey();

    void pushHandlerMessage(ChatMessageModel messageModel);

    void pushChatStatus(boolean showFqa, boolean getHistory, StatuModel statuModel);

    void refreshHistory();
}
