/*
 * Holds the ticket-progress answer in three nested levels. DataBean is the ticket, each
 * ProgressBean is one follow-up with its own serial, text and time, and each FlowBean is one reply
 * within that follow-up. A reader walks data, then progress, then flow, and must check each level
 * for null, since nothing here fills in empty lists. Only status is an int; every other value is
 * text or a list.
 */
package com.dalnovo.model;

import java.util.List;

/**
 * Answer of /Ticket/progress: the ticket and its follow-ups, each with its replies (flow).
 */
public class TicketDetialFirstModle {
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
        private String id;
        /**
         * An int here, while TicketDetialModle keeps its status as a String, so the two must be
         * converted before they are compared.
         */
        private int status;
        /**
         * The score stays as text and must be parsed before any arithmetic.
         */
        private String score;
        /**
         * Plain strings only; no ids come with them, unlike ReqFeedbackModel's Feedback entries.
         */
        private List<String> feedback;
        private List<ProgressBean> progress;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public List<String> getFeedback() {
            return feedback;
        }

        public void setFeedback(List<String> feedback) {
            this.feedback = feedback;
        }

        public List<ProgressBean> getProgress() {
            return progress;
        }

        public void setProgress(List<ProgressBean> progress) {
            this.progress = progress;
        }

        public static class ProgressBean {
            private String serial;
            private String detail;
            private String create_time;
            /**
             * Replies to this follow-up; null when never set, so check it before iterating.
             */
            private List<FlowBean> flow;

            public String getSerial() {
                return serial;
            }

            public void setSerial(String serial) {
                this.serial = serial;
            }

            public String getDetail() {
                return detail;
            }

            public void setDetail(String detail) {
                this.detail = detail;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public List<FlowBean> getFlow() {
                return flow;
            }

            public void setFlow(List<FlowBean> flow) {
                this.flow = flow;
            }

            public static class FlowBean {
                private String response;
                /**
                 * Kept as text, as given; no unit or format is enforced here.
                 */
                private String time;

                public String getResponse() {
                    return response;
                }

                public void setResponse(String response) {
                    this.response = response;
                }

                public String getTime() {
                    return time;
                }

                public void setTime(String time) {
                    this.time = time;
                }

                @Override
                public String toString() {
                    // ProgressBean and DataBean have no toString of their own, so only a reply
                    // prints its fields; printing the outer levels shows the default identity
                    // text.
                    return "FlowBean [response=" + response + ", time=" + time + "]";
                }
            }
        }
    }
}
