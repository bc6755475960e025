/*
 * Runs a background self-upgrade check each time an alarm fires, and always arms the next alarm
 * afterwards. doAlarmAction either skips the check, because a tip was already shown in today's
 * window, or hands it to SelfUpgradeManager with this object as the single registered listener.
 * onSelfUpgradeEvent then starts a silent download or posts a notification. Every path ends in
 * setNextAlarm: the next half-hour slot after a failure or a busy checker, or fifteen days out
 * after a finished check or a day already tipped.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetWorkConnectUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UIutil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.AlarmUpdateReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppMarketSharePreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CheckVersion;
import com.drarivik.common.kinfoc.KInfocHelper;

import java.util.Calendar;
import java.util.Locale;

public class SelfUpgradeAlarmManager implements SelfUpgradeManager.SelfUpgradeEventListener {
	public static final String ACTION_SELFUPGRADE_ALARM = "com.drarivik.action.selfupgrade.alarm";
	private static SelfUpgradeAlarmManager mInstance = null;
	private Context mContext = null;

	public static SelfUpgradeAlarmManager getInstance() {
		if (mInstance == null) {
			synchronized (SelfUpgradeAlarmManager.class) {
				if (mInstance == null) {
					mInstance = new SelfUpgradeAlarmManager();
				}
			}
		}
		return mInstance;
	}

	private SelfUpgradeAlarmManager() {
		// The context comes from DaemonApplication.mContext at construction, so it must be set
		// before the first getInstance call.
		mContext = DaemonApplication.mContext;
	}

	public void doAlarmAction() {
		if (isTodayTiped()) {
			// 如果今天已经提示过就不再提示了
			setNextAlarm(mContext, false);
		} else {
			// 开始检查自更新,如果没有在检查,就可以check
			if (SelfUpgradeManager.getInstance().checkSendStatue(
					getType())) {
				// Register before sendVersionCheck, because that call can report STATE_NONET
				// synchronously; registering replaces whatever listener SelfUpgradeManager held,
				// since it keeps only one.
				SelfUpgradeManager.registerUpgradeListener(this);
				SelfUpgradeManager.getInstance().sendVersionCheck(
						getType());
			} else {
				// 说明自更新正在检查中,在下一个半小时时段重新检查
				setNextAlarm(mContext, true);
			}
		}
	}

	/**
	 * 设置下一次自更新检查的 alarm <br/>
	 * 
	 * 1. isToday 为 true 时，在 9:00-22:00 之间每半小时检查一次，超过时间取次日 9:00。<br />
	 * 2. isToday 为 false 时，15 天后的 9:00 再检查。<br />
	 * 3. 每次在基准时间上加半小时内的随机偏移。<br/>
	 * 
	 */
	public void setNextAlarm(Context context, boolean isToday) {
		if (context != null) {
			try {
				Intent intent = new Intent(context, AlarmUpdateReceiver.class);// 广播接收器
				intent.setAction(ACTION_SELFUPGRADE_ALARM);
				// Request code 0 and the fixed action yield the same PendingIntent on every call,
				// so cancel followed by set keeps at most one pending self-upgrade alarm.
				PendingIntent pender = PendingIntent.getBroadcast(context, 0,
						intent, 0);
				if (pender != null) {
					AlarmManager aManager = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					if (aManager != null) {
						aManager.cancel(pender);

						long newTime = getNextTimeWakeup(isToday);
						aManager.set(AlarmManager.RTC, newTime, pender); 
					}
				}
			} catch (Exception e) {
			}
		}
	}

	private long getNextTimeWakeup(boolean isToday) {
		long newTime = 0;
		long datePn = System.currentTimeMillis();
		Calendar calendarStart = null;
		Calendar calendarEnd = null;

		if (isToday) {
			// 每半小时激活一次
			calendarStart = Calendar.getInstance(Locale.CHINESE);
			calendarStart.setTimeInMillis(datePn);
			calendarStart.set(Calendar.HOUR_OF_DAY, 9); // 最早是从上午9点开始通知
			calendarStart.set(Calendar.MINUTE, 0);
			calendarStart.set(Calendar.SECOND, 0);
			calendarStart.set(Calendar.MILLISECOND, 0);

			calendarEnd = Calendar.getInstance(Locale.CHINESE);
			calendarEnd.setTimeInMillis(datePn);
			calendarEnd.set(Calendar.HOUR_OF_DAY, 22); // 释放最晚时间定在晚上10点
			calendarEnd.set(Calendar.MINUTE, 0);
			calendarEnd.set(Calendar.SECOND, 0);
			calendarEnd.set(Calendar.MILLISECOND, 0);

			long lTimeStart = calendarStart.getTimeInMillis();
			long lTimeEnd = calendarEnd.getTimeInMillis();

			// Inside the window the time is rounded up to the next half-hour boundary counted from
			// 9:00. At 10:47 the elapsed 107 minutes give 3 whole slots, plus one, so 9:00 + 4 ×
			// 30 min = 11:00. At exactly 22:00 this gives 22:30.
			if (datePn >= lTimeStart && datePn <= lTimeEnd) {
				newTime = lTimeStart + ((datePn - lTimeStart)/1800000L + 1) * 1800000L;
			} else if (datePn < lTimeStart) {
				// 在9点以前
				newTime = lTimeStart;
			} else {
				// 在晚上10点以后，释放次日的9点
				calendarStart.set(Calendar.DAY_OF_MONTH,
						calendarStart.get(Calendar.DAY_OF_MONTH) + 1);
				// Calendar is lenient by default, so a day past the month's end rolls into the
				// next month when the time is recomputed here.
				newTime = calendarStart.getTimeInMillis();
			}
			
			// The random offset puts the 11:00 example anywhere from 11:00 to just under 11:30.
			newTime = calculateRandTime(newTime);
		} else {
			// 当天已经通知，15天后早上9点再检查
			calendarStart = Calendar.getInstance(Locale.CHINESE);
			calendarStart.setTimeInMillis(datePn);
			calendarStart.set(Calendar.HOUR_OF_DAY, 9); // 最早是从上午9点开始通知
			calendarStart.set(Calendar.MINUTE, 0);
			calendarStart.set(Calendar.SECOND, 0);
			calendarStart.set(Calendar.MILLISECOND, 0);
			
			calendarStart.set(Calendar.DAY_OF_MONTH, calendarStart.get(Calendar.DAY_OF_MONTH) + 15);
			newTime = calendarStart.getTimeInMillis();
			newTime = calculateRandTime(newTime);
		}

		return newTime;
	}
	
	private long calculateRandTime(long lStartTime) {
		long lRandTime = 1440000L;
		try {
			// Math.random() lies in [0, 1), giving 0 to 1,799,999 ms. The clamps keep the offset
			// within 1..1,799,999 ms, so the result is always after lStartTime and before the next
			// half-hour slot.
			lRandTime = (long) (1800000L * Math.random());
		} catch (Exception e) {
			
		} catch (NoSuchMethodError e) {
			lRandTime = 1800000L/2;
		}
		if (lRandTime <= 0) {
			lRandTime = 1;
		}else if (lRandTime >= 1800000L) {
			lRandTime = 1800000L - 1;
		}
		
		return lStartTime + lRandTime;
	}

	/**
	 * 判断今天是否已经提示过了
	 * @return
	 */
	private boolean isTodayTiped() {
		boolean isTiped = false;
		
		long lTime = AppMarketSharePreferences.getLong("time_self_update_time");
		
		Calendar calendarNew = Calendar.getInstance(Locale.CHINESE);
		calendarNew.setTimeInMillis(lTime);

		long datePn = System.currentTimeMillis();

		Calendar calendarStart = Calendar.getInstance(Locale.CHINESE);
		calendarStart.setTimeInMillis(datePn);
		calendarStart.set(Calendar.HOUR_OF_DAY, 9); // 最早是从上午9点开始通知
		calendarStart.set(Calendar.MINUTE, 0);
		calendarStart.set(Calendar.SECOND, 0);
		calendarStart.set(Calendar.MILLISECOND, 0);

		Calendar calendarEnd = Calendar.getInstance(Locale.CHINESE);
		calendarEnd.setTimeInMillis(datePn);
		calendarEnd.set(Calendar.HOUR_OF_DAY, 22); // 释放最晚时间定在晚上10点
		calendarEnd.set(Calendar.MINUTE, 0);
		calendarEnd.set(Calendar.SECOND, 0);
		calendarEnd.set(Calendar.MILLISECOND, 0);

		// Both bounds are built from today's date, so the accepted window is 8:30 to 22:30 today.
		// A tip at 21:00 today counts; one at 21:00 yesterday does not.
		long lTimeStart = calendarStart.getTimeInMillis();
		long lTimeEnd = calendarEnd.getTimeInMillis();
		
		//判断上次提示时间是否在当天的通知范围内（前后各放宽半小时）。
		if (lTime >= lTimeStart - 1800000L && lTime <= lTimeEnd + 1800000L) {
			isTiped = true;
		}
		
		return isTiped;
	}

	@Override
	public void onSelfUpgradeEvent(int nState, CheckVersion checkData) {
		//检查更新结束后才刷新alarm
		switch (nState) {
		// A completed check re-arms fifteen days out whether or not an update was found. It then
		// unregisters, so later events from other check sources no longer reach this object.
		case SelfUpgradeManager.SelfUpgradeEventListener.STATE_CHECKVER_END:
			// 再次设置检查自更新时间
			setNextAlarm(mContext, false);
			// 设置完成后,取消 回调监听
			SelfUpgradeManager
					.unregisterUpgradeListener(SelfUpgradeAlarmManager.this);
			// Notification 通知用户有新升级的版本
			if(checkData != null){
				// A tip type of 0, or a version code not above the installed one, ends handling
				// with no download and no notification.
				if (checkData.getTipType() != 0 && checkData.getVersionCode() > UIutil.GetPackageInfo(mContext).versionCode) {
					boolean isSlientDown = false;
					// Passing false to startToDownLoad selects a background download without a
					// status-bar bar.
					if (NetWorkConnectUtil.isWiFiActive(DaemonApplication.mContext)
							&& checkData.getIsforce() != 1) {
						// wifi 下非强制更新时直接后台下载，不显示状态栏
						SelfUpgradeManager.getInstance().startToDownLoad(
								isSlientDown);
					} else {
						if(checkData.getIsforce() == 1){
							KInfocHelper.sendNotifyShow(4, "");
						}else{
							KInfocHelper.sendNotifyShow(2, "");
						}
						// 否则弹出 Notification 通知用户有新升级的版本
						Notification sum = NotificationUtil.getSelfUpdNotification(checkData);
						NotificationUtil.sendNotification(sum, 19);
						
						// Only this notification path stores a tip time; the silent Wi-Fi download
						// path stores none.
						AppMarketSharePreferences.setAlarmSelfUpdTime(System.currentTimeMillis());
					}
				}
			}
			break;
		case SelfUpgradeManager.SelfUpgradeEventListener.STATE_CHECKVER_FAIL:
		// A failed check (after SelfUpgradeManager's retries) or no network re-arms at the next
		// half-hour slot rather than fifteen days out.
		case SelfUpgradeManager.SelfUpgradeEventListener.STATE_NONET:
			// 1. 再次设置检查自更新时间
			setNextAlarm(mContext, true);
			// 2. 设置完成后,取消 回调监听
			SelfUpgradeManager
					.unregisterUpgradeListener(SelfUpgradeAlarmManager.this);
			break;
		default:
			break;
		}
	}

	@Override
	public int getType() {
		// TYPE_ALARM makes SelfUpgradeManager send action id 23 with reqType 0, and
		// checkSendStatue allows it only while the manager is idle.
		return SelfUpgradeManager.SelfUpgradeEventListener.TYPE_ALARM;
	}
}
