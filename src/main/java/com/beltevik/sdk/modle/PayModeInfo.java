/*
 * Describes one payment option: an index, a display name and an Integer icon. The constructor may
 * append CommonStrings.paymentText to the name, and the getters and setters then read and replace
 * these values as stored.
 */
package com.beltevik.sdk.modle;

import com.beltevik.sdk.message.CommonStrings;

/**
 * 该类的 职能： 该类封装 支付的方式
 * */

public class PayModeInfo {
    private int payModeIndex; // 支付方式标签
    private String payModeName; // 支付方式名称
    /**
     * Boxed, so unlike payModeIndex it may hold null.
     */
    private Integer payModeIcon; //  支付方式图标
    
    /**
     * @param payModeIndex : 支付方式的角标
     * @param payModeName  : 支付方式名称
     * @param payModeIcon  : 支付方式图标
     * @param isSelected    : 是否被选中
     * @param showText   ： 是否显示文字化的 支付
     * */
    public PayModeInfo(
            int payModeIndex,
            String payModeName,
            Integer payModeIcon,
            boolean isSelected,
            boolean showText) {
        super();
        this.payModeIndex = payModeIndex;
        // The suffix is added only here, once; a later setPayModeName stores its argument without
        // it.
        if(showText) {
            this.payModeName = payModeName + CommonStrings.paymentText;
        }else{
            this.payModeName = payModeName;
        }
        this.payModeIcon = payModeIcon;
    }

    public Integer getPayModeIcon() {
        return payModeIcon;
    }

    public int getPayModeIndex() {
        return payModeIndex;
    }

    public String getPayModeName() {
        return payModeName;
    }

    public void setPayModeIcon(Integer payModeIcon) {
        this.payModeIcon = payModeIcon;
    }

    public void setPayModeIndex(int payModeIndex) {
        this.payModeIndex = payModeIndex;
    }

    public void setPayModeName(String payModeName) {
        this.payModeName = payModeName;
    }
}
