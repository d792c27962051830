/*
 * Tracks a minor's play time per user id and tells the caller when to warn or stop. start needs a
 * uid, then sets the limit fields from the holiday or debug flags, runs the curfew and new-day
 * check, and calls scheduleTimer. Every 10 seconds a tick adds the seconds since the stored time
 * point to the stored total, saving both in device storage under keys ending in the uid. It warns
 * once between curfewWarnTime and curfewLimitTime and at the limit reports isLimit true and ends.
 * pause saves the total and cancels the timer; stop drops the callback; ticks and these methods
 * lock on the instance.
 */
package com.beltevik.sdk.timelimit;

import android.text.TextUtils;
import android.widget.Toast;

import com.ilongyuan.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.util.DeviceUtil;
import com.beltevik.util.LogUtil;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 游戏时间限制
 */
public class ChildrenManager {
	private Timer timer;

	/**
	 * 未成年人提示时间（秒）
	 */
	public static long curfewWarnTime = 4800L;
	/**
	 * 未成年人限制时间（秒）
	 */
	public static long curfewLimitTime = 5400L;

	/**
	 * Hours compared with HOUR_OF_DAY: play is refused from 22:00 up to 07:59. The limits above
	 * are static and start overwrites them, so holiday or debug values stay for every later
	 * manager in the process.
	 */
	public static long curfewStartHour = 22L;
	public static long curfewEndHour = 8;
	/**
	 * 是否已经发送告警
	 */
	private boolean warningSent;

	private ChildrenCallback callback;
	
	/**
	 * Set by stop and on reaching the limit and never cleared, so a later scheduleTimer starts a
	 * timer whose ticks return at once.
	 */
	private boolean destroyed = false;

	/**
	 * 判断两个秒级时间戳是否在同一天（按整天数计算）
	 */
	public static boolean isSameDay(long currentTime, long lastTimeStamp) {
		// Days are whole multiples of 86400 seconds from the epoch, i.e. UTC days, so 86399 and
		// 86400 count as different days though one second apart.
		long delta = currentTime - lastTimeStamp;
		return delta < 86400 && delta > -86400 && toDay(currentTime) == toDay(lastTimeStamp);
	}

	private static long toDay(long timeInSec) {
		return timeInSec / 86400;
	}

	/**
	 * 到达提示时间时发送一次提示
	 * 
	 * @param usedTime
	 */
	private void checkTimeLimit(long usedTime) {
		LogUtil.debug("ChildrenManager", System.currentTimeMillis() + "");
		LogUtil.debug("ChildrenManager", "usedTime: " + usedTime + "" + curfewWarnTime + ""
				+ ChildrenManager.curfewLimitTime + "" + warningSent);

		// warningSent lives only in this instance, so a new manager can warn again for the same
		// stored time.
		if (usedTime >= curfewWarnTime && !warningSent && usedTime < ChildrenManager.curfewLimitTime) {
			String tips = IlongSDK.getActivity().getString(R.string.login_children_time_limit_80);

			if (usedTime >= curfewWarnTime && usedTime < ChildrenManager.curfewLimitTime) {
				// Minutes left are rounded, e.g. used 4900 leaves 500 seconds, 8.33 minutes, and
				// "8" replaces XX.
				float left = ChildrenManager.curfewLimitTime - usedTime;
				tips = tips.replaceAll("XX", "" + String.valueOf(Math.round(left / 60F)));
				warningSent = true;
				callback.onLimitNotice(tips, false);
			} else if (usedTime > ChildrenManager.curfewLimitTime) {
				warningSent = true;
			}
		}
	}

	/**
	 * 检查是否在游戏时间范围内
	 */
	private boolean checkPlayWindow() {
		Calendar cal = Calendar.getInstance();
		// The hour comes from the server's real time in seconds, read in the device's time zone,
		// not from the device clock.
		cal.setTimeInMillis(IlongSDK.packInfoModel.getRealtime()*1000L);
		long hour = cal.get(Calendar.HOUR_OF_DAY);
		
		// Curfew ends the session only when a callback is set; without one the check goes on to
		// the day test.
		if(hour >= curfewStartHour || hour < curfewEndHour) {
			if(callback != null) {
				callback.onLimitNotice(IlongSDK.getActivity()
						.getString(R.string.login_children_time_limit_light), true);
				stop();
				return false;
			}
		}
		
		// getLastTimePoint also stores now as the new point, so time since the previous point,
		// such as time with the app closed, is never added to the total.
		long lastTime = getLastTimePoint();
		long currentTime = System.currentTimeMillis()/1000;
		boolean isSameDay = isSameDay(lastTime, currentTime);
		// 跨天后重置游戏时间
		if(!isSameDay) {
			saveTimePoint();
			saveUsedTime(0);
		}
		LogUtil.debug("tag",  "hour: " + hour );
		return true;
	}
	
	private String getUserId() {
		String uid = "";
		try {
			// Catching Throwable also covers a missing user object, leaving uid empty so the
			// callers that check it skip their work.
			uid = IlongSDK.mUserInfo.getUid();
		} catch (Throwable ignore) {
			ignore.printStackTrace();
		}
		return uid;
	}

	/**
	 * 累计游戏时间并保存
	 * 
	 * @return 已用时间（秒）
	 */
	private long computeUsedTime() {
		// E.g. point 1000, now 1010 and a saved 300 give 310, which is saved; getLastTimePoint has
		// moved the point to 1010, so the next tick adds only the next interval.
		long now = System.currentTimeMillis()/1000;
		long point = getLastTimePoint();
		long usedTime = now - point + getSavedUsedTime();
		saveUsedTime(usedTime);
		return usedTime;
	}

	/**
	 * 停止定时
	 */
	public synchronized void stop() {
		if (callback != null) {
			callback = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		destroyed = true;
	}

	/**
	 * 保存游戏时间
	 * 
	 * @param usedTime 秒
	 */
	public void saveUsedTime(long usedTime) {
		if(TextUtils.isEmpty(getUserId())) {
			DeviceUtil.saveData(IlongSDK.getActivity(), "children_key_time" + getUserId(), 0L);
		}
		DeviceUtil.saveData(IlongSDK.getActivity(), "children_key_time" + getUserId(), usedTime);
		
	}

	/**
	 * 开始
	 */
	public void start(ChildrenCallback callback) {
		if(TextUtils.isEmpty(getUserId())) {
			return;
		}
		
		this.callback = callback;
		
		// Holiday raises the warning to 10200 and the limit to 10800 seconds.
		if(IlongSDK.packInfoModel.getIs_holiday()==1) {
			ChildrenManager.curfewWarnTime = 10200L;
			ChildrenManager.curfewLimitTime = 10800L;
		}
		
		if(IlongSDK.getInstance().isChildDebugTime) {
			Toast.makeText(IlongSDK.getActivity(), "当前未成年游玩时间为2分钟提示，4分钟回调退出", Toast.LENGTH_SHORT).show();
			ChildrenManager.curfewWarnTime = 120;
			ChildrenManager.curfewLimitTime = 240;
		}
		
		// Curfew may already end the session here, before any timer exists.
		if(!checkPlayWindow()) {
			return;
		}
		scheduleTimer();
	}

	/**
	 * 上次用户操作点
	 * 
	 * @return
	 */
	public long getLastTimePoint() {

		long point = DeviceUtil.getData(IlongSDK.getActivity(), "children_key_time_point" + getUserId(), 0L);
		// 无记录时使用服务器时间
		if (point == 0) {
			// With no stored point the server time is the starting point, so the first tick counts
			// from it.
			point = IlongSDK.packInfoModel.server_time;
		}
		saveTimePoint();
		return point;
	}

	public long getSavedUsedTime() {
		if(TextUtils.isEmpty(getUserId())) {
			return 0;
		}
		
		return DeviceUtil.getData(IlongSDK.getActivity(), "children_key_time" + getUserId(), 0l);
	}

	/**
	 * 暂停时间
	 */
	public synchronized void pause() {
		if(TextUtils.isEmpty(getUserId())) {
			return ;
		}
		computeUsedTime();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 启动定时
	 */
	public synchronized void scheduleTimer() {
		if(TextUtils.isEmpty(getUserId())) {
			return ;
		}
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		final Timer own = timer;
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				synchronized (ChildrenManager.this) {
					// A tick of a timer that pause() or stop() has replaced or ended does nothing.
					if (destroyed || timer != own) {
						return;
					}
					long usedTime = computeUsedTime();
					checkTimeLimit(usedTime);
					LogUtil.debug("ChildrenManager", "time: " + usedTime + ", " + (callback == null));
					// 提示退出登录
					if (usedTime >= curfewLimitTime && callback != null) {

						String tips = IlongSDK.getActivity().getString(R.string.login_children_time_limit_tips);
						if(IlongSDK.packInfoModel.getIs_holiday()==1) {
							tips = IlongSDK.getActivity().getString(R.string.login_children_time_limit_tips_holiday);
						}
						callback.onLimitNotice(tips, true);
						own.cancel();
						 destroyed = true;
					}
				}
			}
		};
		// First tick runs at once, then every 10 seconds on the Timer's own thread, so the
		// callback is not on the UI thread.
		timer.schedule(task, 0, 10000);
	}

	/**
	 * 保存用户操作的。
	 */
	public void saveTimePoint() {
		// Stored as plain device seconds, the same scale computeUsedTime reads it on.
		DeviceUtil.saveData(IlongSDK.getActivity(), "children_key_time_point" + getUserId(), System.currentTimeMillis()/1000);
	}

	public static interface ChildrenCallback {
		/**
		 * 限制或者提示
		 * 
		 * @param tips
		 * @param isLimit
		 *            是否为限制操作
		 */
		public void onLimitNotice(String tips, boolean isLimit);
	}

}
