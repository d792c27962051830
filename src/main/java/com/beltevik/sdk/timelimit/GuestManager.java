/*
 * Limits guest play time with device-wide keys rather than per-user ones. start sets the callback
 * and, in debug, shorter limits, then scheduleTimer ticks every 10 seconds: each tick adds the
 * seconds since the stored point to the saved total. It warns once between warnTime and limitTime,
 * and once the total passes limitTime gives the callback isLimit true and ends. Times are device
 * seconds shifted by packInfoModel.timeOffSet. Ticks, pause and stop lock on the instance, and
 * destroyed, once set, blocks new timers.
 */
package com.beltevik.sdk.timelimit;

import android.widget.Toast;

import com.ilongyuan.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.helper.ToastUtil;
import com.beltevik.util.DeviceUtil;
import com.beltevik.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 游客游戏时间超过限制时间后，提示用户进行注册。
 * 
 */
public class GuestManager {
	private Timer timer;
	/**
	 * 提醒时间50分钟
	 */
	public static long warnTime = 3000;
	/**
	 * 限制时间60分钟
	 */
	public static long limitTime = 3600;
	private boolean warningSent;

	private GuestCallback callback;

	private boolean destroyed = false;

	/**
	 * Below 1, computeUsedTime stops saving the total; at 4 it saves on every tick.
	 */
	int debugLevel = 4;

	private void showToast(final String msg) {
		// Ticks arrive on the Timer thread, so the toast is posted to the UI thread.
		IlongSDK.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ToastUtil.show(IlongSDK.getActivity(), msg);
			}
		});

	}

	private String buildTimeLeftMessage(long usedTime) {
		String toast = IlongSDK.getActivity().getString(R.string.login_guest_time_left);
		// Whole minutes rounded down and clamped at 0, e.g. limit 3600 and used 3100 give 8; at 0
		// the limit message replaces the countdown.
		long left = (limitTime - usedTime) / 60;
		if (left < 0) {
			left = 0;
		}
		toast = toast.replaceAll("XX", left + "");
		if (left > 0) {
			toast = IlongSDK.getActivity().getString(R.string.guest_upgrade_tips) + "\n" + toast;
		} else {
			toast = IlongSDK.getActivity().getString(R.string.login_guest_onehoour_limit);
		}
		return toast;

	}

	private void checkWarning(long usedTime) {
		long timeLeft = limitTime - usedTime;
		String toast = buildTimeLeftMessage(usedTime);

		if (usedTime >= warnTime && usedTime < limitTime && !warningSent) {
			// A begun minute counts, so the first minute past warnTime still shows the whole span.
			long leftTime = (timeLeft + 59) / 60;
			if (callback != null) {
				LogUtil.debug("GuestManager", "timeLeft: " + leftTime + ", " + leftTime + ", " + timeLeft);
				// 刚到提醒时间时走回调，否则只弹出提示
				if (leftTime == (limitTime - warnTime) / 60) {
					warningSent = true;
					callback.onLimitNotice(toast, false);
				} else {
					// warningSent is set only when a callback exists, so without one the warning
					// can fire on a later tick.
					warningSent = true;
					showToast(toast);
				}
			}
		}
	}

	/**
	 * 累计游戏时间并保存
	 * 
	 * @return 已用时间（秒）
	 */
	private long computeUsedTime() {
		// Subtracting timeOffSet shifts now and the stored point equally, so the elapsed interval
		// is unchanged but saved points are on the shifted scale.
		long now = System.currentTimeMillis() / 1000 - IlongSDK.packInfoModel.timeOffSet;
		long point = getLastTimePoint();
		long usedTime = now - point + getSavedUsedTime();
		LogUtil.debug("GuestManager", "now: " + now + ", point: " + point + ", usedTime: " + usedTime);
		if (debugLevel < 1) {
			LogUtil.debug("GuestManager", "");
			return usedTime;
		}
		saveUsedTime(usedTime);
		return usedTime;
	}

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
	 * @param usedTime
	 *            秒
	 */
	public void saveUsedTime(long usedTime) {
		DeviceUtil.saveData(IlongSDK.getActivity(), "guest_key_time", usedTime);
	}

	/**
	 * 开始
	 */
	public void start(GuestCallback callback) {
		this.callback = callback;
		if(IlongSDK.getInstance().isGuestDebugTime) {
			Toast.makeText(IlongSDK.getActivity(), "当前游客游玩时间为2分钟提示，4分钟回调退出", Toast.LENGTH_SHORT).show();
			warnTime = 120;
			limitTime = 240;
		}
		scheduleTimer();
	}

	/**
	 * 上次用户操作点
	 * 
	 * @return
	 */
	public long getLastTimePoint() {

		long point = DeviceUtil.getData(IlongSDK.getActivity(), "guest_key_time_point", 0L);
		// 无记录时使用服务器时间
		if (point == 0) {
			point = IlongSDK.packInfoModel.server_time;
		}
		// As in the minors' tracker, reading the point also resets it to now, so each interval is
		// counted once and time between sessions is dropped.
		saveTimePoint();
		return point;
	}

	public long getSavedUsedTime() {
		return DeviceUtil.getData(IlongSDK.getActivity(), "guest_key_time", 0L);
	}

	/**
	 * 暂停时间
	 */
	public synchronized void pause() {
		// Saves the total up to now before cancelling, so a later start resumes from it.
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
		if (destroyed) {
			return;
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
				synchronized (GuestManager.this) {
					LogUtil.debug("GuestManager", "isDestroy: " + destroyed);
					// A tick of a timer that pause() or stop() has replaced or ended does nothing.
					if (destroyed || timer != own) {
						// Cancels this task itself, ending the stale timer's schedule.
						cancel();
						return;
					}
					long usedTime = computeUsedTime();
					checkWarning(usedTime);
					// 提示退出登录
					if (usedTime > limitTime && callback != null) {
						String toast = buildTimeLeftMessage(usedTime);
						callback.onLimitNotice(toast, true);
						own.cancel();
						destroyed = true;
					}
					LogUtil.debug("GuestManager", "time: " + usedTime + ", " + (callback == null) + "" + limitTime + ", "
							+ warningSent);
				}
			}
		};
		timer.schedule(task, 0, 10000);
	}

	/**
	 * 保存用户操作的。
	 */
	public void saveTimePoint() {
		DeviceUtil.saveData(IlongSDK.getActivity(), "guest_key_time_point", System.currentTimeMillis() / 1000 - IlongSDK.packInfoModel.timeOffSet);
	}

	public static interface GuestCallback {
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
