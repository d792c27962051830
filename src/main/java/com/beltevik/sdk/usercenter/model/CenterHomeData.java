package com.beltevik.sdk.usercenter.model;

/** The user center's home data: the balance in cents (an integer as text). */
public class CenterHomeData {
    private String money;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
