/*
 * Holds the chat-status answer and turns its status text into a StatuType. getStatuType reads
 * data.status and matches it against the enum constant names, ignoring case. It falls back to FAQ,
 * so a missing data block, a null status or an unknown word all read as the FAQ state. data.list
 * uses the same Fqa type that FqaModel holds.
 */
package com.dalnovo.model;

import java.util.ArrayList;

/**
 * Answer of /Chat/status: {code, msg, data: {status, to, from, data (ticket id), list: [Fqa]}}.
 * data.status names the chat state (one of StatuType).
 */
public class StatuModel {
    private int code;
    private String msg;
    private DataBean data;

    /**
     * The constant names are the texts that status is compared with, so renaming a constant
     * changes which server word maps to it.
     */
    public enum StatuType {
        FAQ, WAITTING, CHATTING, FEEDBACK, CLOSING
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The chat state named by data.status; FAQ when it names none.
     */
    public StatuType getStatuType() {
        if (data != null && data.getStatus() != null) {
            // The match ignores case: "chatting" and "CHATTING" both give CHATTING, while "chat"
            // matches no constant.
            for (StatuType type : StatuType.values()) {
                if (type.name().equalsIgnoreCase(data.getStatus())) {
                    return type;
                }
            }
        }
        // Reached for null data, a null status, or text that equals no constant name.
        return StatuType.FAQ;
    }

    public static class Fqa {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public static class DataBean {
        private String status;
        private String to;
        private String from;
        private String data;
        /**
         * Typed as ArrayList, the type FqaModel.setFqaDatas takes, so the list can be passed on as
         * it is.
         */
        private ArrayList<Fqa> list;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTo() {
            return to;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public ArrayList<Fqa> getList() {
            return list;
        }

        public void setList(ArrayList<Fqa> list) {
            this.list = list;
        }
    }
}
