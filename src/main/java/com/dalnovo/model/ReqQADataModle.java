/*
 * Holds the answer shared by the three FAQ list and search requests: an int outcome code, a
 * message, and a list of QADataModle nodes, each of which may nest children of its own.
 */
package com.dalnovo.model;

import java.util.List;

/**
 * Answer of /QA/QAClassList, /QA/QAList and /QA/QASearch.
 */
public class ReqQADataModle {
    private int code;
    private String msg;
    private List<QADataModle> data;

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

    public List<QADataModle> getData() {
        return data;
    }

    public void setData(List<QADataModle> data) {
        this.data = data;
    }
}
