/*
 * Row model for the gender choice dialog, holding the option text and whether its image is shown,
 * both mutable through setters after construction.
 */
package com.beltevik.sdk.modle;

/**
 * 用于性别选择dialog
 * */

public class SexDialogBean {
    private String sex;
    private boolean disPlayImage;

    public SexDialogBean(String sex, boolean disPlayImage) {
        super();
        this.sex = sex;
        this.disPlayImage = disPlayImage;
    }

    public String getSex() {
        return sex;
    }

    public boolean isDisPlayImage() {
        return disPlayImage;
    }


    public void setDisPlayImage(boolean disPlayImage) {
        this.disPlayImage = disPlayImage;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

}
