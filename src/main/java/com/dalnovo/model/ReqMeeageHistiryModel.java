/*
 * Holds the chat-history answer: an outcome code and message, and the list of past messages in
 * data. Every DataBean field is a String, so the sender and kind codes are compared as text, and
 * create_time has to be parsed and multiplied by 1000 to become a millisecond chat time; for
 * example "12" gives 12000.
 */
package com.dalnovo.model;

import java.util.List;

/**
 * Answer of /Chat/getHistory: from "0" agent, "1" user; type "0" text, "1" image, "5" note; create_time in seconds.
 */
public class ReqMeeageHistiryModel {
    private String code;
    private String msg;
    /**
     * Null until set; the list is the one handed to setData, not a copy.
     */
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String content;
        private String from;
        private String type;
        /**
         * Seconds as text; Long.parseLong throws NumberFormatException if it is null or not a
         * number.
         */
        private String create_time;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }
    }
}
