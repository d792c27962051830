/*
 * Describes one field of the ticket form and carries what the user enters into it. id, type,
 * label, remark and must come from the form answer and say how to draw and check the field.
 * inputStr and imgList collect the user's entry, and index is set locally. Every accessor only
 * stores or returns its value.
 */
package com.dalnovo.model;

import java.util.List;

/**
 * A field of the ticket form (/Ticket/form): type "1" line, "2" text, "3" images, "4" time; must "1" required. inputStr, imgList and index are filled in locally.
 */
public class TicketForm {
    private String id;
    private String type;
    private String label;
    private String remark;
    /**
     * A string, so a required check has to compare it with "1" as text; "01" would not count.
     */
    private String must;
    private String inputStr;
    private List<String> imgList;
    /**
     * Stays 0 until setIndex is called.
     */
    private int index;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMust() {
        return must;
    }

    public void setMust(String must) {
        this.must = must;
    }

    public String getInputStr() {
        return inputStr;
    }

    public void setInputStr(String inputStr) {
        this.inputStr = inputStr;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
