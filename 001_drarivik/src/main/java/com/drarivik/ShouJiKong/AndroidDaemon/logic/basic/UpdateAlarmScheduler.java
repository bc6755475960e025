/*
 * Schedules the self-upgrade check alarm and reacts to the upgrade result. checkUpdateSchedule
 * either sets the 15-day alarm, or registers this object with UpgradeController and requests
 * upgrade info. onUpgradeStateChanged then unregisters it and reschedules; on state 2 it may also
 * start an upgrade or post a notification. scheduleAlarm cancels the pending AlarmUpdateReceiver
 * alarm and sets one either 15 days out at 9:00 or at the next 30-minute slot between 9:00 and
 * 22:00, each plus a random delay.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.AlarmUpdateReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.UpgradeInfo;
import com.drarivik.common.kinfoc.KInfocReporter;

import java.util.Calendar;
import java.util.Locale;

public class UpdateAlarmScheduler implements UpgradeListener
{
	private Context context = null;
	private static UpdateAlarmScheduler instance = null;
	
	private UpdateAlarmScheduler()
	{
		context = DaemonApplication.instance;
	}
	
	/**
	 * Adds a random delay of less than 30 minutes to the given time.
	 */
	private static long randomizeDelay(long l)
	{
	    // The random part is drawn from [0, 1,800,000) ms and clamped to 1 through 1,799,999. A
	    // NoSuchMethodError falls back to 900,000 ms, and any other exception keeps 1,440,000 ms.
	    long l1;
	    l1 = 1440000L;
	    int i = 0x1b7740;
		    
	    try{                                                           
	    	l1 = (long)((double)i * Math.random());
	    }
	    catch (Exception e) {
	    }
	    catch (NoSuchMethodError e)
	    {
	    	l1 = 900000L;
	    }
	    
	    if(l1 <= 0L){
	    	l1 = 1;
	    	
	    } else if(l1 >= i)
	    {
	    	l1 = i - 1;
	    }
	    return l + l1;
	}
	
	public static UpdateAlarmScheduler getInstance()
	{
		if(instance == null)
		{
			// The null check is repeated inside the lock, so two racing first callers create one
			// instance.
			synchronized (UpdateAlarmScheduler.class) {
				if(instance == null)
				{
					instance = new UpdateAlarmScheduler();
				}
			}
		}
		return instance;
	}

	@Override
	public final void onUpgradeStateChanged(int state, UpgradeInfo upgradeinfo)
	{
		// Both handled branches unregister this listener; any other state leaves it registered.
		switch (state) {
			case 2:
				// State 2 always sets the 15-day alarm first, whatever the upgrade decision.
				scheduleAlarm(context, false);
				UpgradeController.removeListener(this);        
				// Acts only on non-null info with a nonzero retry count and a version code above
				// the installed package's.
				if(upgradeinfo != null && upgradeinfo.getRetryCount() != 0 && 
					upgradeinfo.getVersionCode() > ScreenUtil.getPackageInfo(context).versionCode)
				{
					// Without Wi-Fi, or when upForce is 1, the user is notified instead; the
					// report code is 4 when forced and 2 otherwise.
					if(NetworkUtil.isWifiConnected(DaemonApplication.instance) && upgradeinfo.getUpForce() != 1)
	            	{
						UpgradeController.getInstance().startUpgrade(false);
	            	}
					else
					{
						if(upgradeinfo.getUpForce() == 1)
		                {
		                    	KInfocReporter.reportNotify(4, "");
		                }
		                else
		                {
		                    	KInfocReporter.reportNotify(2, "");
		                }
						
		                android.app.Notification notification = NotificationUtil.createSelfUpdateNotification(upgradeinfo);
		                NotificationUtil.postNotification(notification, 19);
		                AppPrefs.setTimeSelfUpdateTime(System.currentTimeMillis());
					}
					
				}
				break;
				
			case 8:
			case 3:
				// States 3 and 8 fall back to the short daytime schedule.
				scheduleAlarm(context, true);
				UpgradeController.removeListener(this);
				break;

			default:
				break;
        }		
	}

	public final void scheduleAlarm(Context context, boolean flag)
	{
		try  
        {   
		    if(context == null)
		    {
		    	return;
		    }
		    
		    Intent intent = new Intent(context, AlarmUpdateReceiver.class);
		    intent.setAction("com.drarivik.action.selfupgrade.alarm");
		    // Request code 0 and the same intent each time let cancel match an alarm set by an
		    // earlier call.
		    PendingIntent pendingintent = PendingIntent.getBroadcast(context, 0, intent, 0);
		    
		    if(pendingintent == null)
		    {
		        return;
		    }
		   
		    AlarmManager alarmmanager = (AlarmManager)context.getSystemService("alarm");
		    if(alarmmanager == null)
		    {
		        return;
		    }
		    
		    long l = 0L;
		    alarmmanager.cancel(pendingintent);
		    long l1 = System.currentTimeMillis();
		    if(flag)
		    {
			    Calendar calendar = Calendar.getInstance(Locale.getDefault());
			    calendar.setTimeInMillis(l1);
			    // Calendar fields 11, 12, 13 and 14 are hour of day, minute, second and
			    // millisecond, so this is 9:00:00.000 today; the second calendar is 22:00 today.
			    calendar.set(11, 9);
			    calendar.set(12, 0);
			    calendar.set(13, 0);
			    calendar.set(14, 0);
			    Calendar calendar1 = Calendar.getInstance(Locale.getDefault());
			    calendar1.setTimeInMillis(l1);
			    calendar1.set(11, 22);
			    calendar1.set(12, 0);
			    calendar1.set(13, 0);
			    calendar1.set(14, 0);
			    long l5 = calendar.getTimeInMillis();
			    if(l1 >= l5 && l1 <= calendar1.getTimeInMillis())
			    {
			        // Inside the window the next 30-minute slot after 9:00 is chosen: at 10:47,
			        // 107 minutes / 30 gives 3 whole slots, so 9:00 + 3×30 + 30 is 11:00.
			        long l6 = (l1 - l5) / 0x1b7740L;
			        
			        l = l5 + l6 * 0x1b7740L + 0x1b7740L;
			    } else
			    if(l1 >= l5)
			    {
			        // After 22:00 the alarm moves to 9:00 the next day (field 5 is day of month,
			        // and the lenient calendar rolls over month ends); before 9:00 it stays at
			        // 9:00 today.
			        calendar.set(5, 1 + calendar.get(5));
			        l = calendar.getTimeInMillis();
			    } else
			    {
			        l = l5;
			    }
			    l = randomizeDelay(l);
		    } else
		    {
		        Calendar calendar2 = Calendar.getInstance(Locale.getDefault());
		        calendar2.setTimeInMillis(l1);
		        calendar2.set(11, 9);
		        calendar2.set(12, 0);
		        calendar2.set(13, 0);
		        calendar2.set(14, 0);
		        // Without the flag the alarm falls at 9:00 fifteen days from today.
		        calendar2.set(5, 15 + calendar2.get(5));
		        l = calendar2.getTimeInMillis();
		        l = randomizeDelay(l);
		    }
		    // Type 1 is RTC, a wall-clock alarm that does not wake the device.
		    alarmmanager.set(1, l, pendingintent);
			
        }catch(Exception exception) {}   
	}
	
	public final void checkUpdateSchedule()
	{
		long l = AppPrefs.getLong("time_self_update_time");
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTimeInMillis(l);
		long l1 = System.currentTimeMillis();
		Calendar calendar1 = Calendar.getInstance(Locale.getDefault());
		calendar1.setTimeInMillis(l1);
		calendar1.set(11, 9);
		calendar1.set(12, 0);
		calendar1.set(13, 0);
		calendar1.set(14, 0);
		Calendar calendar2 = Calendar.getInstance(Locale.getDefault());
		calendar2.setTimeInMillis(l1);
		calendar2.set(11, 22);
		calendar2.set(12, 0);
		calendar2.set(13, 0);
		calendar2.set(14, 0);
		boolean flag;
		// The stored self-update time is tested against today's 9:00 to 22:00 window widened by 30
		// minutes on each side, that is 8:30 to 22:30.
		if(l >= calendar1.getTimeInMillis() - 0x1b7740L && 
		   l <= 0x1b7740L + calendar2.getTimeInMillis())
		{
			flag = true;
		} else
		{
			flag = false;
		}
		if(flag)
		{
			scheduleAlarm(context, false);
		} else
		if(UpgradeController.getInstance().canStart(3))
		{
			// The listener is registered before the request so that onUpgradeStateChanged receives
			// the result.
			UpgradeController.setListener(this);
			UpgradeController.getInstance().requestUpgradeInfo(3);
		} else
		{
			scheduleAlarm(context, true);
		}
	}

	/**
	 * Returns the constant 3, the same value checkUpdateSchedule passes to canStart and
	 * requestUpgradeInfo.
	 */
	@Override
	public final int getState()
	{
		return 3;
	}
}
