/*
 * Collects the fields the SDK sends at initialization, signs them and turns them into a request
 * map. setSign first checks that the required fields are present, then MD5-hashes the key=value
 * string from sortParams and stores the result upper-cased. objToMap then copies the fields,
 * including that sign, into a map. device and version are not in the constructor and must be set
 * separately to appear in the map.
 */
package com.dalnovo.model;

import com.dalnovo.tool.Tool;
import com.dalnovo.utils.Logd;

import java.util.HashMap;
import java.util.Map;

/**
 * sdk初始化会用到的数据
 */
public class RegisterModel {

	private String appid;// 客户appid
	private String appKey;
	private String channel;// 渠道id
	private String gameid;// 游戏id
	private String nick;
	private String level;// 角色等级
	private String playerid;// 角色uid
	private String serverid;// 服务器id
	private String sign;// 签名
	/**
	 * Checked only for being non-negative; it goes into both the signed string and the map.
	 */
	private int timeStamp;// 时间戳
	private String device;// 设备信息
	/**
	 * Fixed to android and has no setter.
	 */
	private String system = "android";// 客户端系统
	private String channelUserId;// 渠道用户id
	private String language;// 语言
	private String version;// SDK版本号

	public RegisterModel() {

	}

	public RegisterModel(String appid, String appKey,String channel, String gameid, String level,
			String nick, String playerid, String serverid, int timeStamp,
			String sign, String channelUserId, String language) {
		super();
		this.appid = appid;
		this.appKey = appKey;
		this.channel = channel;
		this.gameid = gameid;
		this.level = level;
		this.nick = nick;
		this.playerid = playerid;
		this.serverid = serverid;
		this.timeStamp = timeStamp;
		this.sign = sign;
		this.channelUserId = channelUserId;
		this.language = language;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getSystem() {
		return system;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getPlayerid() {
		return playerid;
	}

	public void setPlayerid(String playerid) {
		this.playerid = playerid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getGameid() {
		return gameid;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public int getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(int timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getSign() {
		return sign;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getChannelUserId() {
		return channelUserId;
	}

	public void setChannelUserId(String channelUserId) {
		this.channelUserId = channelUserId;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * 生成签名
	 */
	public void setSign() {
		// When the check fails, sign keeps its previous value, which is null if it was never set.
		if (checkParams()) {
			// Example: appid a, channel c, gameid g, playerid p, serverid s and timeStamp 5, with
			// no appKey or channelUserId, give the hashed string
			// appid=a&channel=c&gameid=g&playerid=p&serverid=s&timeStamp=5.
			this.sign = Tool.md5(sortParams()).toUpperCase();
			Logd.i("sign信息：" + this.sign);
		}
	}

	public boolean checkParams() {
		Logd.i("appid:" + appid + " gameid:" + gameid + " payerid:" + playerid
				+ " channel:" + channel + " time:" + timeStamp);
		// appKey and channelUserId may be empty, while nick and level are required even though
		// they are not signed.
		if (Tool.isEmpty(appid, gameid, playerid, channel, nick, level,
				serverid)
				|| timeStamp < 0) {
			Logd.e(getClass().getSimpleName(), "regist params error");
			return false;
		}
		return true;
	}

	/**
	 * 拼装签名参数
	 * 
	 * @return
	 */
	public String sortParams() {
		StringBuffer sb = new StringBuffer();
		// Keys follow a fixed order, and an empty value is left out together with its key. Only
		// the first entry has no leading &, so an empty appid makes the string start with &.
		if (!Tool.isEmpty(appid)) {
			sb.append("appid=" + appid);
		}
		if (!Tool.isEmpty(appKey)) {
			// The key is written as appkey, in lower case.
			sb.append("&appkey=" + appKey);
		}
		if (!Tool.isEmpty(channel)) {
			sb.append("&channel=" + channel);
		}
		if (!Tool.isEmpty(channelUserId)) {
			sb.append("&channelUserId=" + channelUserId);
		}
		if (!Tool.isEmpty(gameid)) {
			sb.append("&gameid=" + gameid);
		}
		if (!Tool.isEmpty(playerid)) {
			sb.append("&playerid=" + playerid);
		}
		if (!Tool.isEmpty(serverid)) {
			sb.append("&serverid=" + serverid);
		}
		// timeStamp is always appended, even when it is 0.
		sb.append("&timeStamp=" + timeStamp);

		return sb.toString();
	}

	public Map<String, Object> objToMap() {
		// appKey is left out of the map, and only the sign derived from it is included; timeStamp
		// is boxed as an Integer.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("appid", appid);
		map.put("channel", channel);
		map.put("gameid", gameid);
		map.put("level", level);
		map.put("nick", nick);
		map.put("playerid", playerid);
		map.put("serverid", serverid);
		map.put("timeStamp", timeStamp);
		map.put("sign", sign);
		map.put("device", device);
		map.put("system", system);
		map.put("channelUserId", channelUserId);
		map.put("language", language);
		map.put("version", version);
		return map;
	}
}
