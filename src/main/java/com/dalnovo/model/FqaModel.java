/*
 * Holds the data of one chat row that offers FAQ titles: a heading, a list of StatuModel.Fqa
 * entries, a flag for the empty placeholder, and a light flag exposed through Lighthouse. The
 * setters only store what they are given, so the list is kept by reference and later changes to it
 * show through getFqaDatas.
 */
package com.dalnovo.model;

import com.dalnovo.inf.Lighthouse;

import java.util.ArrayList;

/**
 * Chat row listing FAQ titles to pick from.
 */
public class FqaModel extends MessageModel implements Lighthouse {
    private String title;
    private ArrayList<StatuModel.Fqa> fqaDatas;
    /**
     * Starts true, so hasLight reports true until setLight(false) is called.
     */
    private boolean light = true;
    // true when the list holds only the placeholder for "no questions"
    private boolean isNoFaqs = false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<StatuModel.Fqa> getFqaDatas() {
        return fqaDatas;
    }

    public void setFqaDatas(ArrayList<StatuModel.Fqa> fqaDatas) {
        this.fqaDatas = fqaDatas;
    }

    public boolean isNoFaqs() {
        return isNoFaqs;
    }

    public void setNoFaqs(boolean isNoFaqs) {
        this.isNoFaqs = isNoFaqs;
    }

    @Override
    public void setLight(boolean light) {
        this.light = light;
    }

    @Override
    public boolean hasLight() {
        return light;
    }
}
