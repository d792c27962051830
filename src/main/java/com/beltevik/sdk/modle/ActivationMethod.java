/*
 * Plain data holder for an activation prompt: title, message, an integer method code and cancel
 * text, each read and written through plain getters and setters with no validation.
 */
package com.beltevik.sdk.modle;

public class ActivationMethod {
	private String title;
	private String msg;
	/**
	 * Stays 0 until setActivationMethodCode is called.
	 */
	private int activationMethodCode;
	private String cancel_info;

	public int getActivationMethodCode() {
		return activationMethodCode;
	}

	public String getCancel_info() {
		return cancel_info;
	}

	public String getMsg() {
		return msg;
	}

	public String getTitle() {
		return title;
	}

	public void setActivationMethodCode(int activationMethodCode) {
		this.activationMethodCode = activationMethodCode;
	}

	public void setCancel_info(String cancel_info) {
		this.cancel_info = cancel_info;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
