/*
 * Chat message that serialises to JSON for the socket and maps its annotated fields to table
 * columns. The from, to and send-state fields are not columns, and the sender kind stays out of
 * the JSON. Messages sort by time, oldest first.
 */
package com.dalnovo.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.dalnovo.db.tools.LyDBParams;
import com.dalnovo.model.em.MessageFromType;
import com.dalnovo.model.em.MessageSendType;

/**
 * One chat message: a WebSocket frame ({type, data, id, time, from, to}) and a row of the local
 * table of failed messages (columns data, id, time, type).
 */
public class ChatMessageModel extends MessageModel implements Comparable<ChatMessageModel> {
    @LyDBParams(name = "type")
    public String type;
    @LyDBParams(name = "data")
    private String data;
    @LyDBParams(name = "id")
    private String id;
    @LyDBParams(name = "time")
    public long time;
    private String from;
    private String to;
    /**
     * This is not a column, so messages read back from the table carry no send state until it is
     * set.
     */
    private MessageSendType sendStatu;

    public ChatMessageModel() {
        // Rows read back from the table are the user's own failed messages.
        setMessageType(MessageFromType.MYSELF);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Overrides MessageModel's time so that compareTo and the time column both use this field.
     */
    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public MessageSendType getSendStatu() {
        return sendStatu;
    }

    public void setSendStatu(MessageSendType sendStatu) {
        this.sendStatu = sendStatu;
    }

    /**
     * Hidden from JSON so the sender kind set in the constructor is not sent in socket frames.
     */
    @JSONField(serialize = false)
    @Override
    public MessageFromType getMessageType() {
        return super.getMessageType();
    }

    /**
     * Sorts in ascending time order, and equal times compare as 0; for example, 1000 against 2000
     * gives -1, so sorting puts the earlier message first.
     */
    @Override
    public int compareTo(ChatMessageModel o) {
        return Long.compare(getTime(), o.getTime());
    }

    @Override
    public String toString() {
        return "ChatMessageModel [type=" + type + ", data=" + data + ", id=" + id + ", time=" + time
                + ", from=" + from + ", to=" + to + ", sendStatu=" + sendStatu + "]";
    }
}
