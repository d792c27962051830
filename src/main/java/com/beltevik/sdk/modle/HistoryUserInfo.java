/*
 * Record of a previously used account: name, type, login info, password, pid and a millisecond
 * timestamp. Type is held as USER_NORMAL or USER_NOTREGISTER, and both toMap methods branch on it,
 * one building a flat string map and the other a map carrying device identifiers. translateTime
 * turns the timestamp into readable text.
 */
package com.beltevik.sdk.modle;

import android.app.Activity;
import android.content.Context;

import com.beltevik.util.FallbackDeviceId;
import com.beltevik.util.UniqueCodeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HistoryUserInfo {
	private String username = "";
	private String type = "";
	private String userLoginInfo = "";
	private String userPassword = "";
	private String pid = "";
	/**
	 * Milliseconds since the epoch, as passed to Date in translateTime.
	 */
	private long datetime;

	public HistoryUserInfo() {

	}

	public HistoryUserInfo(String username, String type, String userLoginInfo,
                           String userPassword, long datetime, String uniqueCode) {
		this.username = username;
		this.type = type;
		this.userLoginInfo = userLoginInfo;
		this.userPassword = userPassword;
		this.datetime = datetime;
		pid = uniqueCode;
	}

	public long getDatetime() {
		return datetime;
	}

	public String getPid() {
		return pid;
	}

	public String getType() {
		return type;
	}

	public String getUserLoginInfo() {
		return userLoginInfo;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public String getUsername() {
		return username;
	}

	public void setDatetime(String datetime) {
		// Parses a decimal string; a null or non-numeric input throws NumberFormatException.
		this.datetime = new Long(datetime);
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setType(String typeNo) {
		// Only "0" maps to USER_NORMAL; any other code becomes USER_NOTREGISTER, and a null typeNo
		// throws.
		type = typeNo.equals("0") ? "USER_NORMAL" : "USER_NOTREGISTER";
	}

	public void setUserLoginInfo(String userLoginInfo) {
		this.userLoginInfo = userLoginInfo;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		// Any type other than USER_NORMAL, including the initial empty string, yields a map with
		// only the TYPE entry.
		if (!type.equals("USER_NORMAL")) {
			map.put("TYPE", "USER_NOTREGISTER");
		} else {
			map.put("TYPE", type);
			map.put("USERNAME", username);
			map.put("CONTENT", userLoginInfo);
		}
		return map;

	}

	public Map<String, Object> toMap(Context context) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (!type.equals("USER_NORMAL")) {
			map.put("type", "1");
			// Casts context to Activity, so a non-Activity Context throws ClassCastException on
			// this path.
			map.put("pid", UniqueCodeUtil.getUniqueCode((Activity) context));
		} else {
			map.put("type", "0");
		}
		map.put("mac", FallbackDeviceId.getMacAddress(context));
		map.put("username", username);

		return map;

	}

	@Override
	public String toString() {
		return "username=" + username + "\n";
	}

	public String translateTime() {
		// Month, day and hour are unpadded, two spaces separate date from time, and the default
		// time zone applies.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/M/d  H:mm:ss");
		return formatter.format(new Date(datetime));

	}
}
