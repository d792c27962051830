/*
 * Maps the config answer onto objects: code and msg give the outcome, and data holds the rating
 * reasons and a block of fixed chat texts. Nothing here checks or transforms values, so each
 * getter returns exactly what was stored and a field never set stays null.
 */
package com.dalnovo.model;

import java.util.List;

/**
 * Answer of /Config/getConfig: rating reasons and the chat's fixed texts.
 */
public class ReqFeedbackModel {
    /**
     * Kept as a String here, unlike the int code of most other answer classes in this package, so
     * callers compare it as text.
     */
    private String code;
    private String msg;
    /**
     * Null until set, so a caller reaching getData().getIM() or getData().getFeedback() must check
     * it first.
     */
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Each entry pairs an id with the display name of one rating reason.
         */
        private List<Feedback> feedback;
        /**
         * The field keeps the key's capitals, and getIM and setIM follow that spelling.
         */
        private IMBean IM;

        public List<Feedback> getFeedback() {
            return feedback;
        }

        public void setFeedback(List<Feedback> feedback) {
            this.feedback = feedback;
        }

        public IMBean getIM() {
            return IM;
        }

        public void setIM(IMBean IM) {
            this.IM = IM;
        }

        public static class Feedback {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        public static class IMBean {
            /**
             * The five texts are plain strings, each null until its setter is called.
             */
            private String END_HINT;
            private String FAQ_WELCOME;
            private String NO_MATCH;
            private String MESSAGE;
            private String END_ASK;

            public String getEND_HINT() {
                return END_HINT;
            }

            public void setEND_HINT(String END_HINT) {
                this.END_HINT = END_HINT;
            }

            public String getFAQ_WELCOME() {
                return FAQ_WELCOME;
            }

            public void setFAQ_WELCOME(String FAQ_WELCOME) {
                this.FAQ_WELCOME = FAQ_WELCOME;
            }

            public String getNO_MATCH() {
                return NO_MATCH;
            }

            public void setNO_MATCH(String NO_MATCH) {
                this.NO_MATCH = NO_MATCH;
            }

            public String getMESSAGE() {
                return MESSAGE;
            }

            public void setMESSAGE(String MESSAGE) {
                this.MESSAGE = MESSAGE;
            }

            public String getEND_ASK() {
                return END_ASK;
            }

            public void setEND_ASK(String END_ASK) {
                this.END_ASK = END_ASK;
            }
            @Override
            public String toString() {
                // Prints every text of the block, with a missing one shown as the word null.
                return "IMBean [END_HINT=" + END_HINT + ", FAQ_WELCOME=" + FAQ_WELCOME + ", NO_MATCH=" + NO_MATCH
                        + ", MESSAGE=" + MESSAGE + ", END_ASK=" + END_ASK + "]";
            }
        }
    }
}
