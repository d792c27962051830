package com.dalnovo.model;

import com.dalnovo.model.em.MessageFromType;

/**
 * Base of every chat row: who it is from and when (milliseconds).
 */
public class MessageModel {
    private MessageFromType messageType;
    private long time;

    public MessageFromType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageFromType messageType) {
        this.messageType = messageType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
