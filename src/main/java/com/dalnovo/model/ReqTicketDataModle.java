/*
 * Holds the ticket-category answer: an int outcome code, a message, and the top-level TicketModle
 * categories, each able to carry child categories of its own.
 */
package com.dalnovo.model;

import java.util.List;

/**
 * Answer of /Ticket/questClassList.
 */
public class ReqTicketDataModle {
    private int code;
    private String msg;
    private List<TicketModle> data;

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

    public List<TicketModle> getData() {
        return data;
    }

    public void setData(List<TicketModle> data) {
        this.data = data;
    }
}
