/*
 * Wraps one private SharedPreferences file in static helpers that store flags, counters and
 * timestamps. It also derives once-per-day and time-window checks by comparing local calendar
 * dates. init() must run first because it opens the file into the shared static field, and most
 * helpers read that field without a null check. Every write goes through an editor and commit(),
 * so the value is stored synchronously before the call returns. Several check methods also record
 * the current time, so calling them changes what the next call returns.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

import java.util.Calendar;
import java.util.Locale;

public class AppMarketSharePreferences {
	public static final String app_market_preference = "appmarketpreferences";
	public static final String updatetime_key = "update_time";
	public static final String img_display_key = "img_display";
	private static final String reportActiveCount = "ac_report_count";
	public static final String pushnotification_key = "ispushnotification";
	public static final String cutDownFlow = "cut_down_flow";
	public static final String needlist_key = "needlisttimes";
	public static final String needshowdialog_key = "needshowdialogs";
	public static final String firstrecord_key = "isfirst";
	public static final String winningrecord_key = "winningrecordnum";
	public static final String spoilendtime_key = "spoilendtime"; 
	public static final String spoilTitletext_key = "spoiltitle";
	public static final String fisrtSend_key = "fisrt_to_report";
	public static final String RePortTime = "ac_report_time";
	public static final String IMSI = "system_imsi";
	private static final String shortCutUpdateTime = "shortCutUpdateTime";
	public static final String Installed_Day = "fisrt_install_day";
	public static final String firstShortCutStart = "firstShortCutStart";

	public static final String shortCutUpgradeNum = "shortCutUpgradeNum";
	public static final String firstClearrecord_key = "isfirstclear";
	public static final String features_key = "featurestimes";
	/**
	 * Null until init() runs; only the accessors that guard against null return fixed defaults
	 * instead of throwing.
	 */
	private static SharedPreferences appmarket = null;
	
	public static final String timeSelfUpdTime = "time_self_update_time"; // 最近时间一键自升
	public static final String homeSelfUpdTime = "home_self_update_time"; // 最近主页一键自升

	public static final String popAutoInstallTips = "pop_root_tips"; // 最近弹窗提醒
	public static final String popAutoInstallTipsOnekey = "pop_root_tips_onekey"; // 点击“一键修复”最近弹窗提醒
	
	public static final String popAutoUnintallTips = "pop_auto_uninstall_tips"; // 点击不感兴趣最近弹窗提醒
	public static final String popAutoUninstallTipsBatch = "pop_auto_uninstall_tips_batch"; // 批量点击不感兴趣最近弹窗提醒
	
	public static final String getRoot = "get_root"; // root获取 

	public static final String COMPT_UPDATE_TIME = "compt_update_time"; // 应用集合数据更新时间
	
	public static final String CUR_APK_VERCODE = "cur_apk_vercode";
	
	public static final String duplicatePhoneModel = "duplicatePhoneModel"; // 机型重复

	public static final String FIRST_INTO_DETAIL = "first_into_detail";
	public static final String RUN_STAT_START_TIME = "run_stat_start_time";
	
	/**
	 * Opens the preferences file in private mode and mirrors the stored root flag into
	 * CConstant.isGetRoot, which ends up false when the key has never been written.
	 */
	public static void init() {
		appmarket = DaemonApplication.mContext.getSharedPreferences(
				app_market_preference, Context.MODE_PRIVATE);
		
		if (getBoolean(getRoot)) {
			CConstant.isGetRoot = true;
		} else {
			CConstant.isGetRoot = false;
		}
	}

	/**
	 * Each put helper writes a single key with commit(), which blocks until the value is on disk;
	 * its boolean result is ignored.
	 */
	public static void putLong(String keyString, long value) {
		SharedPreferences.Editor editor = appmarket.edit();
		editor.putLong(keyString, value);
		editor.commit();
	}


	/**
	 * Boxed Boolean and Integer parameters are unboxed when passed to the editor, so passing null
	 * throws NullPointerException.
	 */
	public static void putBoolean(String keyString, Boolean value) {
		SharedPreferences.Editor editor = appmarket.edit();
		editor.putBoolean(keyString, value);
		editor.commit();
	}

	public static void putInt(String keyString, Integer value) {
		SharedPreferences.Editor editor = appmarket.edit();
		editor.putInt(keyString, value);
		editor.commit();
	}

	public static void putString(String keyString, String value) {

		SharedPreferences.Editor editor = appmarket.edit();
		editor.putString(keyString, value);
		editor.commit();
	}
	
	/**
	 * Missing keys read as the empty string, 0, 0L or false in these getters, so an absent value
	 * cannot be told apart from a stored default.
	 */
	public static String getString(String keyString) {
		return appmarket.getString(keyString, "");
	}

	public static int getInt(String keyString) {
		return appmarket.getInt(keyString, 0);
	}

	public static long getLong(String keyString) {
		return appmarket.getLong(keyString, 0);
	}

	public static boolean getBoolean(String keyString) {
		return appmarket.getBoolean(keyString, false);
	}

	/**
	 * Same effect as putBoolean, but it takes a primitive, so null cannot be passed.
	 */
	public static void setBoolean(String keyString, boolean value) {
		SharedPreferences.Editor editor = appmarket.edit();
		editor.putBoolean(keyString, value);
		editor.commit();
	}

	// 每天最多上报两次活跃
	public static boolean isReportAcToday() {
		boolean isTiped = false;
		long lastTime = getLong(AppMarketSharePreferences.RePortTime);
		long curTime = System.currentTimeMillis();
		// Calendar.getInstance(Locale) keeps the default time zone, so day, month and year are
		// compared in device-local time.
		Calendar today = Calendar.getInstance(Locale.CHINESE);
		today.setTimeInMillis(curTime);
		Calendar lastReport = Calendar.getInstance(Locale.CHINESE);
		lastReport.setTimeInMillis(lastTime);
		if (today.get(Calendar.DAY_OF_MONTH) == lastReport
				.get(Calendar.DAY_OF_MONTH)
				&& today.get(Calendar.MONTH) == lastReport.get(Calendar.MONTH)
				&& today.get(Calendar.YEAR) == lastReport.get(Calendar.YEAR)) {
			long timeDis = curTime - lastTime;
			// 1000*3600*2 is 7,200,000 ms, well inside int range; Math.abs also treats a clock set
			// back by two hours or more as a new slot.
			if (Math.abs(timeDis) >= 1000 * 3600 * 2) { // 这次获取时间跟上一次系统时间差距在两小时以上，我们有理由认为现在需要重新上报
				long maxRepCount = getLong(reportActiveCount);
				if (maxRepCount >= 2) { // 2次就不要了
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		} else {
			// The first check on a new day clears the counter; an unset time reads as the 1970
			// epoch and lands here too. The timestamp itself stays unchanged until
			// setReportAcToday.
			putLong(reportActiveCount, 0);
		}

		return isTiped;
	}

	/**
	 * Call after a report is sent. It stores the time and increments the counter in two separate
	 * commits, which is how the count reaches 2 on one day.
	 */
	public static void setReportAcToday() {

		putLong(RePortTime, System.currentTimeMillis());
		putLong(reportActiveCount, 1 + getLong(reportActiveCount));
	}
	
	public static void setShortCutUpdateTime() {

		putLong(shortCutUpdateTime, System.currentTimeMillis());
	}

		public static long getShortCutUpdateTime() {

		return getLong(shortCutUpdateTime);
	}
	 
	/**
	 * 判断是否上一次更新时间是否是同一天
	 * @return
	 */
	public static boolean isSomeDay() {
		// Stays false when no shortcut time was stored, since 0 maps to the 1970 epoch and never
		// to today's date.
		boolean isTiped = false;
		long lastTime = getLong(shortCutUpdateTime);
		long curTime = System.currentTimeMillis();
		Calendar today = Calendar.getInstance(Locale.CHINESE);
		today.setTimeInMillis(curTime);
		Calendar lastReport = Calendar.getInstance(Locale.CHINESE);
		lastReport.setTimeInMillis(lastTime);
		if (today.get(Calendar.DAY_OF_MONTH) == lastReport
				.get(Calendar.DAY_OF_MONTH)
				&& today.get(Calendar.MONTH) == lastReport.get(Calendar.MONTH)
				&& today.get(Calendar.YEAR) == lastReport.get(Calendar.YEAR)) {
			isTiped = true;
		}
		return isTiped;
	}
	
	/***************** 图片加载设置 *********************/
	public static void changeImgDisplay() {
		// Flips the stored flag; with no stored value, the default true becomes false on the first
		// call.
		boolean isOpened = getDisplay_img();
		putBoolean(img_display_key, !isOpened);
	}

	public static boolean getDisplay_img() {
		// Defaults to true, unlike getBoolean, so images show until the flag is switched off.
		boolean isOpened = appmarket.getBoolean(img_display_key, true);
		return isOpened;
	}

	
	/***************** 省流量 *********************/
	
	public static void saveFlow(long num){
		// Adds num to the running total; a negative num lowers it, and nothing caps the sum.
		long tatalbyte = getLong(cutDownFlow) + num;
		putLong(cutDownFlow, tatalbyte);
	}

	public static long getAllFlow(){
		return getLong(cutDownFlow);
	}

	/***************** 自升 *********************/
	public static long getHomeSelfUpdTime() {
		return appmarket.getLong(homeSelfUpdTime, 0);
	}

	public static void setHomeSelfUpdTime(long time) {
		putLong(homeSelfUpdTime, time);
	}

	/**
	 * True only if the last home self-update timestamp falls on today's local date; the time of
	 * day is ignored.
	 */
	public static boolean isTodayHomeTiped() {
		boolean isTiped = false;
		long lastTime = getHomeSelfUpdTime();
		long curTime = System.currentTimeMillis();
		Calendar today = Calendar.getInstance(Locale.CHINESE);
		today.setTimeInMillis(curTime);
		Calendar lastReport = Calendar.getInstance(Locale.CHINESE);
		lastReport.setTimeInMillis(lastTime);
		if (today.get(Calendar.DAY_OF_MONTH) == lastReport
				.get(Calendar.DAY_OF_MONTH)
				&& today.get(Calendar.MONTH) == lastReport.get(Calendar.MONTH)
				&& today.get(Calendar.YEAR) == lastReport.get(Calendar.YEAR))
			isTiped = true;
		return isTiped;
	}

	public static boolean isWithinFifteenDaysHomeTiped() {
		boolean isTiped = false;
		long lastTime = getHomeSelfUpdTime();
		long curTime = System.currentTimeMillis();
		// 15*24*60*60*1000 is 1,296,000,000 ms, computed in int and still below Integer.MAX_VALUE.
		long fifteenDaysTime = 15*24*60*60*1000;
		// A future timestamp gives a negative difference and also counts as within the window; an
		// unset value of 0 is far outside it.
		if (curTime - lastTime < fifteenDaysTime) {
			isTiped = true;
		}
		return isTiped;
	}

	public static long getAlarmSelfUpdTime() {
		return appmarket.getLong(timeSelfUpdTime, 0);
	}

	public static void setAlarmSelfUpdTime(long time) {
		putLong(timeSelfUpdTime, time);
	}


	/***************** 保存时间作为最近一次提示时间 *********************/
	private static void savePopAutoInstallTips(long time) {
		putLong(popAutoInstallTips, time);
	}

	/**
	 * Test-and-mark: returns true only for the first call on a local date. Every call stores the
	 * current time, so later calls that day return false.
	 */
	public static boolean getPopAutoInstallTips() {
		long lastUpdateTime = getLong(popAutoInstallTips);
		Calendar today = Calendar.getInstance(Locale.CHINESE);
		today.setTimeInMillis(System.currentTimeMillis());
		Calendar lastReport = Calendar.getInstance(Locale.CHINESE);
		lastReport.setTimeInMillis(lastUpdateTime);
		// The time is saved before the comparison, but lastReport already holds the earlier value,
		// so the result still reflects the previous call.
		savePopAutoInstallTips(System.currentTimeMillis());
		if (today.get(Calendar.DAY_OF_MONTH) == lastReport
				.get(Calendar.DAY_OF_MONTH)
				&& today.get(Calendar.MONTH) == lastReport.get(Calendar.MONTH)
				&& today.get(Calendar.YEAR) == lastReport.get(Calendar.YEAR)){
			return false;
		}
		return true;

	}

	/***************** 一键修复对话框提示 *********************/
	private static void savePopAutoInstallTipsOnekey(long time) {
		putLong(popAutoInstallTipsOnekey, time);
	}

	/**
	 * Same once-per-day test-and-mark rule as getPopAutoInstallTips; both branches end with the
	 * current time stored.
	 */
	public static boolean getPopAutoInstallTipsOnekey() {
		long lastUpdateTime = getLong(popAutoInstallTipsOnekey);
		boolean isPop = true;
		Calendar today = Calendar.getInstance(Locale.CHINESE);
		today.setTimeInMillis(System.currentTimeMillis());
		Calendar lastReport = Calendar.getInstance(Locale.CHINESE);
		lastReport.setTimeInMillis(lastUpdateTime);
		savePopAutoInstallTipsOnekey(System.currentTimeMillis());
		
		// 同年、同月、同天点过的都不再提示了
		if (today.get(Calendar.DAY_OF_MONTH) == lastReport
				.get(Calendar.DAY_OF_MONTH)
				&& today.get(Calendar.MONTH) == lastReport.get(Calendar.MONTH)
				&& today.get(Calendar.YEAR) == lastReport.get(Calendar.YEAR)){
			isPop = false;
		}else{
			savePopAutoInstallTipsOnekey(System.currentTimeMillis());
		}
		
		return isPop;
	}
	
	
	/***************** 点击不感兴趣的提示 *********************/
	private static void savePopUnAutoUninstallTips(long time) {
		putLong(popAutoUnintallTips, time);
	}

	/**
	 * Same once-per-day test-and-mark rule, stored under its own key so this tip is tracked apart
	 * from the other tips.
	 */
	public static boolean getPopAutoUninstallTips() {
		long lastUpdateTime = getLong(popAutoUnintallTips);
		boolean isPop = true;
		Calendar today = Calendar.getInstance(Locale.CHINESE);
		today.setTimeInMillis(System.currentTimeMillis());
		Calendar lastReport = Calendar.getInstance(Locale.CHINESE);
		lastReport.setTimeInMillis(lastUpdateTime);
		savePopUnAutoUninstallTips(System.currentTimeMillis());
		
		// 同年、同月、同天点过的都不再提示了
		if (today.get(Calendar.DAY_OF_MONTH) == lastReport
				.get(Calendar.DAY_OF_MONTH)
				&& today.get(Calendar.MONTH) == lastReport.get(Calendar.MONTH)
				&& today.get(Calendar.YEAR) == lastReport.get(Calendar.YEAR)){
			isPop = false;
		}else{
			savePopUnAutoUninstallTips(System.currentTimeMillis());
		}
		
		return isPop;
	}

	/***************** 批量不感兴趣 *********************/
	private static void savePopAutoUninstallTipsBatch(long time) {
		putLong(popAutoUninstallTipsBatch, time);
	}

	/**
	 * Uses a separate key, so showing the batch tip does not suppress the single-item tip on the
	 * same day, and vice versa.
	 */
	public static boolean getPopAutoUninstallTipsBatch() {
		long lastUpdateTime = getLong(popAutoUninstallTipsBatch);
		boolean isPop = true;
		Calendar today = Calendar.getInstance(Locale.CHINESE);
		today.setTimeInMillis(System.currentTimeMillis());
		Calendar lastReport = Calendar.getInstance(Locale.CHINESE);
		lastReport.setTimeInMillis(lastUpdateTime);
		savePopAutoUninstallTipsBatch(System.currentTimeMillis());
		
		// 同年、同月、同天点过的都不再提示了
		if (today.get(Calendar.DAY_OF_MONTH) == lastReport
				.get(Calendar.DAY_OF_MONTH)
				&& today.get(Calendar.MONTH) == lastReport.get(Calendar.MONTH)
				&& today.get(Calendar.YEAR) == lastReport.get(Calendar.YEAR)){
			isPop = false;
		}else{
			savePopAutoUninstallTipsBatch(System.currentTimeMillis());
		}
		
		return isPop;
	}
	
	/***************** root权限状态 *********************/
	public static void saveAutoInstallState(boolean isAutoInstall) {
		// Writes the same key that init() reads into CConstant.isGetRoot, but does not update that
		// field, so the new value is mirrored only on the next init().
		putBoolean(getRoot, isAutoInstall);
	}

	public static boolean getAutoInstallState() {
		return getBoolean(getRoot);
	}
	
	
	
	/***************** 安装后删除 *********************/
	public static void saveDeleteApkAfterSetupState(boolean isDelete) {
		putBoolean(deleteApkAfterSetup, isDelete);
	}

	public static boolean getDeleteApkAfterSetupState() {
		// Defaults to true when never set, unlike the generic getBoolean.
		return appmarket.getBoolean(deleteApkAfterSetup, true);
	}
	
	/***************** 最大补丁尺寸 *********************/
	public static void saveMaxPatchSize(int MaxPatchSize) {
		// 当大于20M的时候才认为有效
		if(MaxPatchSize > 20){
			// The argument is in megabytes and the stored value is in bytes; for example, 30
			// becomes 30*1024*1024 = 31,457,280. The product is computed in int and only then
			// widened to long. Values of 20 or less are dropped, leaving the stored value
			// unchanged.
			if(MaxPatchSize != getMaxPatchSize()){
				putLong(AppMarketSharePreferences.maxPatchSize, MaxPatchSize*1024*1024);
			}
		}
	}

	/**
	 * These are compile-time String constants, so the uses above this declaration compile and see
	 * the final values.
	 */
	public static final String deleteApkAfterSetup = "delete_apk_after_setup";
	public static final String maxPatchSize = "maxPatchSize";
	
	/**
	 * Stored values of 20 or less, including the unset 0, fall back to 20971520 bytes, which is
	 * 20*1024*1024.
	 */
	public static long getMaxPatchSize() {
		
		// 如果没有获取到接口的值，标准值应为20M
		if(getLong(AppMarketSharePreferences.maxPatchSize) <= 20){
			return 20971520L;
		}
		
		return getLong(AppMarketSharePreferences.maxPatchSize);
	}

	/***************** 推送设置 *********************/
	public static void setIsPushnotification(boolean isOpen) {
		// From here on, each accessor checks whether init() has run and returns a fixed value or
		// skips the write instead of throwing.
		if (null == appmarket)
			return;
		appmarket.edit().putBoolean(pushnotification_key, isOpen).commit();
	}

	public static boolean IsOpenPushnotification() {
		if (null == appmarket)
			return false;
		// Reads false before init(), but true once the file is open and the key has never been
		// written.
		return appmarket.getBoolean(pushnotification_key, true);
	}

	/***************** 获得中奖记录数 *********************/
	public static int getWinningrecordNum() {
		// -1 marks storage that is not yet initialized, distinct from the stored default of 0.
		if (null == appmarket)
			return -1;
		return appmarket.getInt(winningrecord_key, 0);

	}

	public static void SetWinningrecordNum(int count) {
		if (null == appmarket)
			return;
		appmarket.edit().putInt(winningrecord_key, count).commit();
	}

	/***************** 奖品结束时间 *********************/
	public static long getSpoilEndTime() {
		if (null == appmarket)
			return 0;
		return appmarket.getLong(spoilendtime_key, 0);
	}

	public static void setSpoilEndTime(long time) {
		if (null == appmarket)
			return;
		appmarket.edit().putLong(spoilendtime_key, time).commit();
	}

	/***************** 奖品标题文本 *********************/
	public static String getSpoilTitle() {
		if (null == appmarket)
			return "";
		return appmarket.getString(spoilTitletext_key, "");
	}

	public static void setSpoilTitle(String title) {
		if (null == appmarket)
			return;
		appmarket.edit().putString(spoilTitletext_key, title).commit();
	}
	
	/***************** 是否需要弹窗 *********************/
	public static boolean getIsNeedShowDialogOnCreate() {
		// Reads false both before init() and when the key is unset.
		if (null == appmarket)
			return false;
		return appmarket.getBoolean(needshowdialog_key, false);
	}

	public static void setNeedShowDialogOnCreate(boolean show) {
		if (null == appmarket)
			return;
		appmarket.edit().putBoolean(needshowdialog_key, show).commit();
	}
	
}
