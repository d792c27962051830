/*
 * Holds one ticket as the ticket-view request returns it: category text, creation time, status
 * code and text, contact, the staff response, pictures, score and feedback. Every value is stored
 * as given and returned by its getter unchanged, and toString prints all of them for logging.
 */
package com.dalnovo.model;

import java.util.List;

/**
 * data of /Ticket/view: one ticket; content is JSON text with "detail".
 */
public class TicketDetialModle {
    private String quest_class_lv2_text;
    private String create_time;
    private String status;
    private String status_text;
    /**
     * Stored unparsed: getContent returns the JSON text itself, so showing it directly would show
     * braces and keys instead of the detail.
     */
    private String content;
    private String contact;
    private String response;
    /**
     * Holds the list reference passed to setPictures, so changes made to that list show through
     * getPictures.
     */
    private List<String> pictures;
    private String score;
    private List<String> feedback;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_text() {
        return status_text;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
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

    @Override
    public String toString() {
        // Prints content as raw JSON text and both lists through List.toString.
        return "TicketDetialModle [quest_class_lv2_text=" + quest_class_lv2_text + ", create_time=" + create_time
                + ", status=" + status + ", status_text=" + status_text + ", content=" + content + ", contact="
                + contact + ", response=" + response + ", pictures=" + pictures + ", score=" + score
                + ", feedback=" + feedback + "]";
    }
}
