/*
 * Holds guest-account and play-limit settings as ints; the four guest fields go through getters
 * and setters, while the other four are public fields read and written directly.
 */
package com.beltevik.sdk.modle;

public class CommonConfig {
	private int guest_register;
	private int guest_login;
	private int guest_pay;
	private int guest_upgrade_day;

	public int need_bind_phone;
	public int time_limit_guest;
	public int time_limit_minor;
	public int force_realname;

	public int getGuest_login() {
		return guest_login;
	}

	public int getGuest_pay() {
		return guest_pay;
	}

	public int getGuest_register() {
		return guest_register;
	}

	public int getGuest_upgrade_day() {
		return guest_upgrade_day;
	}

	public void setGuest_login(int guest_login) {
		this.guest_login = guest_login;
	}

	public void setGuest_pay(int guest_pay) {
		this.guest_pay = guest_pay;
	}

	public void setGuest_register(int guest_register) {
		this.guest_register = guest_register;
	}

	public void setGuest_upgrade_day(int guest_upgrade_day) {
		this.guest_upgrade_day = guest_upgrade_day;
	}

	/**
	 * Guest register and guest login default to 1, the two time limits and force_realname to 0;
	 * guest_pay, guest_upgrade_day and need_bind_phone keep Java's default 0.
	 */
	public CommonConfig() {
		guest_register = 1;
		guest_login = 1;
		time_limit_guest = 0;
		time_limit_minor = 0;
		force_realname = 0;
	}

}
