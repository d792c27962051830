/*
 * Three flags, each with a getter and a setter; each one defaults to false, so a flag that is
 * never set reads as not bound.
 */
package com.beltevik.sdk.usercenter.model;

/** What the account has bound for its safety: phone, e-mail, security question. */
public class SafeHomeModel {
    private boolean bindMobile;
    private boolean bindEmail;
    /**
     * Setting these flags changes only this object and sends nothing to the server.
     */
    private boolean bindQuestion;

    public boolean isBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }

    public boolean isBindEmail() {
        return bindEmail;
    }

    public void setBindEmail(boolean bindEmail) {
        this.bindEmail = bindEmail;
    }

    public boolean isBindQuestion() {
        return bindQuestion;
    }

    public void setBindQuestion(boolean bindQuestion) {
        this.bindQuestion = bindQuestion;
    }
}
