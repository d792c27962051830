/*
 * Holds the ticket-list answer: an int outcome code, a message, and data wrapping the list of
 * tickets. Each ListBean keeps a ticket's serial, second-level kind text, creation time and status
 * as strings, and hasStr matches a ticket against search keys locally, without another request.
 */
package com.dalnovo.model;

import java.util.List;

/**
 * Answer of /Ticket/lists.
 */
public class ReqMyTicketModle {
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

    @Override
    public String toString() {
        // Leaves data out, so the printed text shows only the outcome.
        return "ReqMyTicketModle [code=" + code + ", msg=" + msg + "]";
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {
            private String serial;
            private String quest_class_lv2_text;
            private String create_time;
            private String status_text;
            private String status;

            public String getSerial() {
                return serial;
            }

            public void setSerial(String serial) {
                this.serial = serial;
            }

            public String getQuest_class_lv2_text() {
                return quest_class_lv2_text;
            }

            public void setQuest_class_lv2_text(String quest_class_lv2_text) {
                this.quest_class_lv2_text = quest_class_lv2_text;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public String getStatus_text() {
                return status_text;
            }

            public void setStatus_text(String status_text) {
                this.status_text = status_text;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            /**
             * True when the ticket's serial, kind or status text contains every one of the keys.
             */
            public boolean hasStr(String[] keys) {
                // Joining the fields with spaces means a key matches across two fields only if it
                // contains that space; a null field adds the text null, so the key "null" matches
                // any ticket with a missing field.
                String text = serial + " " + quest_class_lv2_text + " " + status_text;
                // Keys are combined with AND and the match is case-sensitive: against "A1 Refund
                // open", the keys {"A1","open"} pass while {"A1","closed"} fail at the second key.
                // An empty array passes every ticket; a null array or a null key throws
                // NullPointerException.
                for (String key : keys) {
                    if (!text.contains(key)) {
                        return false;
                    }
                }
                return true;
            }
        }
    }
}
