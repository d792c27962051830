/*
 * Holds an app id string and an int pay flag, set through the two-argument constructor or setters;
 * the no-argument form leaves them null and 0.
 */
package com.beltevik.sdk.modle;

public class QPayConfig {
	private String qpay_appid;
	private int qpay_pay;

	public QPayConfig() {

	}

	public QPayConfig(String qpay_appid, int qpay_pay) {
		this.qpay_appid = qpay_appid;
		this.qpay_pay = qpay_pay;
	}

	public String getQpay_appid() {
		return qpay_appid;
	}

	public int getQpay_pay() {
		return qpay_pay;
	}

	public void setQpay_appid(String qpay_appid) {
		this.qpay_appid = qpay_appid;
	}

	public void setQpay_pay(int qpay_pay) {
		this.qpay_pay = qpay_pay;
	}

}
