package com.beltevik.sdk.modle;

/**
 * The pack config the server sends at init. Times are in seconds; timeOffSet is the device clock
 * less the server's, worked out when the config arrives.
 */
public class PackInfoModel {
	private CommonConfig common_config = new CommonConfig();
	private WxPayConfig wx_config = new WxPayConfig();
	private Notice active;
	private long realtime;
	private int is_holiday;
	public long server_time;
	public long timeOffSet;

	public CommonConfig getCommon_config() {
		return common_config;
	}

	public void setCommon_config(CommonConfig common_config) {
		this.common_config = common_config;
	}

	public WxPayConfig getWx_config() {
		return wx_config;
	}

	public void setWx_config(WxPayConfig wx_config) {
		this.wx_config = wx_config;
	}

	public Notice getActive() {
		return active;
	}

	public void setActive(Notice active) {
		this.active = active;
	}

	public long getRealtime() {
		return realtime;
	}

	public void setRealtime(long realtime) {
		this.realtime = realtime;
	}

	public int getIs_holiday() {
		return is_holiday;
	}

	public void setIs_holiday(int is_holiday) {
		this.is_holiday = is_holiday;
	}
}
