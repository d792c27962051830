/*
 * Holds one node of the ticket-category tree: its id, a parent id in pid, a display text and child
 * categories, nesting to any depth. It is Serializable, and isAdd is a public field that callers
 * set directly, without a setter.
 */
package com.dalnovo.model;

import java.io.Serializable;
import java.util.List;

/**
 * A ticket category; isAdd marks a follow-up to an earlier ticket.
 */
public class TicketModle implements Serializable {
    private String id;
    private String pid;
    private String quest_id_text;
    private List<TicketModle> child;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getQuest_id_text() {
        return quest_id_text;
    }

    public void setQuest_id_text(String quest_id_text) {
        this.quest_id_text = quest_id_text;
    }

    public List<TicketModle> getChild() {
        return child;
    }

    public void setChild(List<TicketModle> child) {
        this.child = child;
    }

    /**
     * Defaults to false, so a node counts as a new ticket unless a caller sets the flag.
     */
    public boolean isAdd;
}
