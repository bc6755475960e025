/*
 * Stores the app-upgrade module's settings and timestamps in one private SharedPreferences file
 * and works out scheduling decisions from them. init must run first with a non-null Context. Until
 * then every put is dropped, and every get returns false, 0 or the empty string, except the notify
 * flag, which returns true. Typed put and get helpers wrap the file, and the time helpers build on
 * them: setUpdAppTime records the last check, and isUpdAppMoreThanTime, isUpdAppToday and
 * clearUpdAppCount read it back. getNextTimeWakeup picks a base time and a number of half-hour
 * windows, then hands them to calculateRandTime to choose a random moment inside them.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

class AppUpgradePrefs {
	
	/**
	 * Shared by all static methods and null until init succeeds, which is why each accessor checks
	 * it first.
	 */
	private static SharedPreferences appUpgradePrefs = null;
	public static final String app_upgrade_preference = "app_upgrade_preference";
	public static final String updAppTime = "update_app_time";
	public static final String isNotifyUpdateApp = "isNotifyUpdateApp";  //升级完以后是否通知用户
	private static final String singleAppRecommendTime = "singleAppRecommendTime"; //单请求推荐时间
	public static final String is_Send_Sys_App = "report_sys_app"; //是否发过系统应用
	private static final String upgradeSuperAppPCA = "upgradeSuperAppPCA"; //超级懒人套餐列表的动画循环程度
	private static final String upgradeAppListPCA = "upgradeAppListPCA";  //可升级应用列表的动画循环程度
	private static final String updAppCount = "update_app_count"; //当天已检查升级的次数
	private static final String lastClickUpdAllAppTime = "last_click_update_all_app_time"; //上次点击全部升级的时间
	private static final int UPD_APP_HOURS = 12; //两次检查升级的最短间隔
	
	public static void init(Context context){
		// Only the first call with a non-null Context opens the file; later calls keep the
		// existing instance.
		if (context != null && appUpgradePrefs == null) {
			appUpgradePrefs = context.getSharedPreferences(app_upgrade_preference,Context.MODE_PRIVATE);
		}		
	}
	
	public static void putLong(String keyString,long value){
		// commit writes synchronously, so the caller blocks until the value is stored; the other
		// put helpers behave the same way.
		if (appUpgradePrefs != null)
			appUpgradePrefs.edit().putLong(keyString,value).commit();
	}
	
	public static void putBoolean(String keyString,Boolean value){
		if (appUpgradePrefs != null)
			appUpgradePrefs.edit().putBoolean(keyString,value).commit();
	}
	
	public static void putInt(String keyString,Integer value){
		if (appUpgradePrefs != null)
			appUpgradePrefs.edit().putInt(keyString, value).commit();
	}
	
	public static void putString(String keyString,String value){
		if (appUpgradePrefs != null)
			appUpgradePrefs.edit().putString(keyString, value).commit();
	}
	
	public static String getString(String keyString){
		if (appUpgradePrefs == null)
			return "";
		
		return appUpgradePrefs.getString(keyString, "");
	}
	
	public static int getInt(String keyString){
		if (appUpgradePrefs == null)
			return 0;
		
		return appUpgradePrefs.getInt(keyString, 0);
	}
	
	public static long getLong(String keyString){
		if(appUpgradePrefs == null)
			return 0L;
		
		return appUpgradePrefs.getLong(keyString, 0L);
	}
	
	public static boolean getBoolean(String keyString){
		if (appUpgradePrefs != null)
			return appUpgradePrefs.getBoolean(keyString, false);
		return false;
	}
	
	/**
	 * Same write as putBoolean, but it takes a primitive value.
	 */
	public static void setBoolean(String keyString,boolean value){
		if(appUpgradePrefs != null){
			appUpgradePrefs.edit().putBoolean(keyString, value).commit();
		}
	}
	
	public static void setUpdAppTime(){
		putLong(updAppTime, System.currentTimeMillis());
	}
	
	public static long getUpdAppTime(){
		return getLong(updAppTime);
	}
	
	/**
	 * 上次安装最新应用时间与当前时间 是否间隔UPD_APP_HOURS个小时
	 * @return
	 */
	public static boolean isUpdAppMoreThanTime(){
		long lastUpdTime = getLong(updAppTime);
		long curTime = System.currentTimeMillis();
		// Math.abs makes a stored time in the future count the same as one in the past. With
		// nothing stored, the last time reads as 0, so the check passes. The 12 hours are
		// 43,200,000 ms.
		if(Math.abs(curTime - lastUpdTime) >= UPD_APP_HOURS * 60 * 60 * 1000L){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Checks recorded today, counted by setUpdAppCount.
	 */
	public static int getUpdAppCount(){
		return getInt(updAppCount);
	}
	
	/**
	 * Reads the current count and stores it plus one, so an empty store becomes 1. It never resets
	 * by itself, so clearUpdAppCount must run first to keep the count per day.
	 */
	public static void setUpdAppCount(){
		putInt(updAppCount, getUpdAppCount() + 1);
	}
	
	/**
	 * The count is per day: it starts again from 0 once the last recorded check was on an earlier
	 * day.
	 */
	public static void clearUpdAppCount(){
		Calendar now = Calendar.getInstance(Locale.getDefault());
		Calendar last = Calendar.getInstance(Locale.getDefault());
		// Compares against update_app_time, so this must run before setUpdAppTime overwrites that
		// value with now; otherwise a new day is never seen. With no stored time the epoch is
		// used, so the count resets.
		last.setTimeInMillis(getUpdAppTime());
		if(now.get(Calendar.YEAR) != last.get(Calendar.YEAR)
				|| now.get(Calendar.DAY_OF_YEAR) != last.get(Calendar.DAY_OF_YEAR)){
			putInt(updAppCount, 0);
		}
	}
	
	public static void setLastClickUpdAllAppTime(){
		putLong(lastClickUpdAllAppTime, System.currentTimeMillis());
	}
	
	/**
	 * Whole days since the last click on updating all apps; 0 when there was none.
	 */
	public static int getDaysFromLastClickUpdAllAppTime(){
		long lastClickTime = getLong(lastClickUpdAllAppTime);
		if(lastClickTime <= 0L){
			return 0;
		}
		// Example: a click 50 hours ago gives 180,000,000 ms / 86,400,000 = 2 by integer division.
		return (int)(Math.abs(System.currentTimeMillis() - lastClickTime) / (24 * 60 * 60 * 1000L));
	}
	
	public static void setIsNotifyUpdateApp(){
		// Toggles the flag rather than setting it. With nothing stored, the default true is read,
		// so the first call stores false and the next one stores true.
		putBoolean(isNotifyUpdateApp, !getIsNotifyUpdateApp());
	}
	
	/**
	 * 当静默升级后
	 * 是否需要通知用户，设置的常量
	 * TRUE:通知用户
	 * FALSE:不需要通知用户
	 * 
	 * @return
	 */
	public static boolean getIsNotifyUpdateApp(){
		if (appUpgradePrefs != null)
			return appUpgradePrefs.getBoolean(isNotifyUpdateApp, true);
		return true;
	}
	
	
	/**
	 * True when the last check time lies between today's 18:00 and 23:00, both ends included. The
	 * window is always on the current day, so a check inside it yesterday returns false.
	 */
	public static boolean isUpdAppToday(){
		long lastUpdApptime = AppUpgradePrefs.getUpdAppTime();
		Calendar calendar_upd = Calendar.getInstance(Locale.getDefault());
		calendar_upd.setTimeInMillis(lastUpdApptime);
		
		
		final int halfXHZTime = 30;  //上下浮动的时间
		//18:30 --22:30 前后各浮动半小时的时间段
		long curTime = System.currentTimeMillis();		
		//今天18:30这个时间
		Calendar calendar_Start = Calendar.getInstance(Locale.getDefault());
		calendar_Start.setTimeInMillis(curTime);
		calendar_Start.set(Calendar.HOUR_OF_DAY, 18);
		calendar_Start.set(Calendar.MINUTE, 30);
		calendar_Start.set(Calendar.SECOND, 0);
		calendar_Start.set(Calendar.MILLISECOND, 0);
		//申明浮动时间后的18:00 时间点
		calendar_Start.add(Calendar.MINUTE, -halfXHZTime);
		
		//今天22:30分这个时间
		Calendar calendar_End = Calendar.getInstance(Locale.getDefault());
		calendar_End.setTimeInMillis(curTime);
		calendar_End.set(Calendar.HOUR_OF_DAY, 22);
		calendar_End.set(Calendar.MINUTE, 30);
		calendar_End.set(Calendar.SECOND, 0);
		calendar_End.set(Calendar.MILLISECOND, 0);
		//申明浮动时间后的23:00 时间点
		if(calendar_End.get(Calendar.MINUTE) + halfXHZTime >= 60) {
			calendar_End.add(Calendar.HOUR_OF_DAY, Math.abs((calendar_End.get(Calendar.MINUTE) + halfXHZTime) / 60));
			calendar_End.set(Calendar.MINUTE, Math.abs((calendar_End.get(Calendar.MINUTE) + halfXHZTime) % 60));
		}else{
			calendar_End.add(Calendar.MINUTE, halfXHZTime % 60);
		}
		
		
		
		long startTime = calendar_Start.getTimeInMillis();
		long endTime = calendar_End.getTimeInMillis();
		
		if(lastUpdApptime >= startTime && lastUpdApptime <= endTime){
			return true;
		}
		return false;
	}
	
	
	/**
	 * With isCurDate true, the wakeup time depends on where now falls relative to today's 18:30 to
	 * 22:30 span. Inside it, a later half-hour slot today is used; before it, 18:30 today; after
	 * it, 18:30 fifteen days ahead. With false, the time is always 15 days ahead. -1 means no
	 * wakeup is scheduled.
	 */
	public static long getNextTimeWakeup(boolean isCurDate){
		
		long startTime = 0L;
	
		long curTime = System.currentTimeMillis();
		
		if(isCurDate){
			//处理当天的随机推送唤醒		
			//今天18:30:00 这个时间	
			Calendar calendar_Start = Calendar.getInstance(Locale.getDefault());
			calendar_Start.setTimeInMillis(curTime);
			calendar_Start.set(Calendar.HOUR_OF_DAY, 18);
			calendar_Start.set(Calendar.MINUTE, 30);
			calendar_Start.set(Calendar.SECOND, 0);
			calendar_Start.set(Calendar.MILLISECOND, 0);
		
			Calendar calendar_End = Calendar.getInstance(Locale.getDefault());
			calendar_End.setTimeInMillis(curTime);
			calendar_End.set(Calendar.HOUR_OF_DAY, 22);
			calendar_End.set(Calendar.MINUTE, 30);
			calendar_End.set(Calendar.SECOND, 0);
			calendar_End.set(Calendar.MILLISECOND, 0);
		
		
		
			int randWindowNum = 3;  //从起始时间开始随机选取的半小时窗口个数
			//在18:30--22:30 之间的话
			if(curTime >= calendar_Start.getTimeInMillis() && curTime < calendar_End.getTimeInMillis()){
				// Example: at 19:10, 40 minutes have passed, 40 / 30 = 1, plus 1 gives window 2.
				// The base is then 20:00 with 2 windows, so the wakeup lands between 20:00 and
				// 21:00.
				int windowNum = (int)((curTime - calendar_Start.getTimeInMillis()) / (30 * 60 * 1000) + 1);
				if(windowNum <= 3 ){
					// 18:30--19:00     0到29分间
					// 19:00--19:30   30到59分间
					// 19:30--20:00   60到89分间
					startTime = calendar_Start.getTimeInMillis() + 90 * 1000 * 60 ;
					randWindowNum = 2;
				}else if(3 < windowNum && windowNum <= 5){
					//取中间的一个
					//20:00--20:30     90到119分间
					//20:30--21:00   120到149分间
					startTime = calendar_Start.getTimeInMillis() + 150 * 1000 * 60;
					// With a 21:00 base, 2 windows give a time between 21:00 and 22:00.
					randWindowNum = 2;
				}else if(5< windowNum && windowNum <= 7){
					//取最后一个
					//21:00--21:30   150到179分间
					//21:30--22:00   180到209分间
					startTime = calendar_Start.getTimeInMillis() + 210 * 1000 * 60;
					// One window from 22:00 keeps the result before 22:30.
					randWindowNum = 1;
				}else{
					//22:00--22:30 之间不再安排唤醒
					return -1L;
				}
		
		
			}else if(curTime < calendar_Start.getTimeInMillis()){
				//推到今天的第一个
				randWindowNum = 3;
				startTime = calendar_Start.getTimeInMillis();
			}else{
				//推到15天后的18:30
				int retDelays = 15;
				randWindowNum = 3;
				// Calendar is lenient by default, so a day past the month's end rolls into the
				// next month. Example: the 20th plus 15 in a 30-day month becomes the 5th of the
				// next month.
				calendar_Start.set(Calendar.DAY_OF_MONTH, calendar_Start.get(Calendar.DAY_OF_MONTH) + retDelays);
				startTime = calendar_Start.getTimeInMillis();
			}	
			
			return calculateRandTime(startTime, randWindowNum);
		}else{
			//15天后的18:30
			Calendar  calendar =  Calendar.getInstance(Locale.getDefault());
			calendar.setTimeInMillis(curTime);
			calendar.set(Calendar.HOUR_OF_DAY, 18);
			calendar.set(Calendar.MINUTE, 30);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			int retDelays = 15;
		
			// Same month rollover as the same-day branch.
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + retDelays);
		
			return calculateRandTime(calendar.getTimeInMillis(), 3);
		}
		
	}
	
	
	
	/**
	 * Returns startTime plus a random whole number of half hours below windowN, plus a random
	 * offset of 1 to 1,799,999 ms. Returns -1 when windowN is 0 or less. Example: base 20:00,
	 * windowN 2, window 1 and an offset of 600,000 ms give 20:40.
	 */
	public static long calculateRandTime(long startTime,int windowN){
		long delays = 0;
		final long delaysStartTime =  startTime;
		//0~29分钟内的随机偏移
		long randT_0_30 = 24 * 60 * 1000;
		try{
			Random random = new Random();
			randT_0_30 = random.nextInt(30 * 60 * 1000);
		}catch(Exception e){	
		}catch(NoSuchMethodError e){
			//如果手机没实现Random方法，默认偏移15分钟
			randT_0_30 = 15 * 60 * 1000; 
        }		
		// Keeps the offset strictly between 0 and 30 minutes, so the result never lands on a
		// window boundary.
		if(randT_0_30 <= 0){
			randT_0_30 = 1;
		}else if(randT_0_30 >= 30 * 60 * 1000){
			//保证偏移小于30分钟
			randT_0_30 = 30 * 60 * 1000 - 1;
		}
		if(windowN <= 0){			
			delays = -1;
		}else{
			//随机选取的窗口序号 0~windowN-1
			Random random = new Random();
			int windowRand = random.nextInt(windowN);
			delays = delaysStartTime + windowRand * 30 * 60 * 1000 + randT_0_30;			
		}
		return delays;
	}
	/**
	 * 单请求方式推荐时间
	 */
	public static void setSingleAppRecommendTime(){
		putLong(AppUpgradePrefs.singleAppRecommendTime, System.currentTimeMillis());
	}
	
	/**
	 * 判断今天是否已经请求过了
	 */
	public static boolean isSingleAppRecommendToday(){
		long curSysTime = System.currentTimeMillis();
		Calendar  calendar =  Calendar.getInstance(Locale.getDefault());
		calendar.setTimeInMillis(curSysTime);
		
		long reportTime = getLong(AppUpgradePrefs.singleAppRecommendTime);
		Calendar calendar1 =  Calendar.getInstance(Locale.getDefault());
		calendar1.setTimeInMillis(reportTime);
		// Matches day, month and year in the default time zone. With nothing stored the time is 0,
		// which never matches today.
		if((calendar.get(Calendar.DAY_OF_MONTH) == calendar1.get(Calendar.DAY_OF_MONTH))
				&&(calendar.get(Calendar.MONTH) == calendar1.get(Calendar.MONTH))
				&&(calendar.get(Calendar.YEAR) == calendar1.get(Calendar.YEAR))){
			return true;
		}
		return false;
	}
	
	public static void setSendSysApp(boolean isSend){
		putBoolean(AppUpgradePrefs.is_Send_Sys_App, isSend);
	}
	
	public static boolean getSendSysApp(){
		return getBoolean(is_Send_Sys_App);
	}
	/**
	 * 获取超级懒人套餐列表的动画循环程度
	 */
	public static int getUpgradeSuperAppPCA(){
		return getInt(upgradeSuperAppPCA);
	}
	
	/**
	 * 设置超级懒人套餐列表的动画循环程度
	 */
	public static void setUpgradeSuperAppPCA(int value){
		putInt(upgradeSuperAppPCA, value);
	}
	
	/**
	 * 获取可升级应用列表的循环程度
	 */
	public static int getUpgradeAppListPCA(){
		return getInt(upgradeAppListPCA);
	}
	
	
	/**
	 * 设置可升级应用列表的动画循环程度
	 */
	public static void setUpgradeAppListPCA(int value){
		putInt(upgradeAppListPCA, value);
	}
}
