/*
 * A serializable bean that fastjson fills from the user detail answer. Every field is a String;
 * user_type is mapped to userType by JSONField, and the other fields bind by their own names.
 * UserCardDialog writes verify and idcard into the shared instance after a real-name success, and
 * LyPayActivity reads money.
 */
package com.beltevik.sdk.modle;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * The signed-in user, as /Oauth/User/detail returns it. verify is "1" once the real name is
 * checked; idcard is filled in later from the real-name record.
 */
public class UserInfo implements Serializable {
	/**
	 * Keep this fixed; changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String uid;
	private String phone;
	private String pay_password;
	private String money;
	private String idcard;
	private String verify;
	@JSONField(name = "user_type")
	private String userType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPay_password() {
		return pay_password;
	}

	public void setPay_password(String pay_password) {
		this.pay_password = pay_password;
	}

	/**
	 * Money is kept as text. LyPayActivity parses it as a double to compare with the amount, and a
	 * value that is not a number never covers the amount.
	 */
	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
