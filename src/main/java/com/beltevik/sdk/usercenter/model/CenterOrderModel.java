/*
 * A plain holder for one order: each field has a getter and a setter with no checks, so every
 * value is kept exactly as set.
 */
package com.beltevik.sdk.usercenter.model;

/**
 * One order of the account as the order-list call answers it: status 2 (or 200) is paid, any other
 * is still in payment; amount in cents, createTime in seconds.
 */
public class CenterOrderModel {
    private String outTradeNo;
    private String gameName;
    private String productName;
    private String channel;
    /**
     * The default 0, left when the field is never set, is neither 2 nor 200, so such an order
     * counts as still in payment.
     */
    private int status;
    /**
     * Cents in a long: 600 means 6.00 in the main unit, and 5 means 0.05.
     */
    private long amount;
    /**
     * Seconds, not milliseconds: multiply by 1000 before building a java.util.Date, so a value of
     * 90 becomes 90000 ms.
     */
    private long createTime;

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
