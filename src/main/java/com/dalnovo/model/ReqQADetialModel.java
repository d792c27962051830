/*
 * Holds the answer of the single-FAQ request: an int outcome code, a message, and data with the
 * chosen question's title and content.
 */
package com.dalnovo.model;

/**
 * Answer of /QA/QA.
 */
public class ReqQADetialModel {
    private int code;
    private String msg;
    private DataBean data;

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

    public static class DataBean {
        private String title;
        /**
         * Content is one string, kept as it arrives; nothing here strips or parses any markup it
         * contains.
         */
        private String content;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
