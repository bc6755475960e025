/*
 * Schedules and handles the alarm broadcasts that drive update checks. scheduleUpdateAlarm builds
 * a PendingIntent aimed at this receiver with the app-update action and sets a one-shot alarm for
 * it. onReceive first starts the daemon service. It then sends the self-upgrade action to
 * UpdateAlarmScheduler and the app-update action to AppUpgradeManager2.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.boardcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.UpdateAlarmScheduler;

public class AlarmUpdateReceiver extends BroadcastReceiver {

    public static void scheduleUpdateAlarm(Context context, long timeInMillis) {
        if (context == null) {
            return;
        }
        Intent i = new Intent(context, AlarmUpdateReceiver.class);
        i.setAction("android.net.jinshan.appupdate.alarm");
        PendingIntent pi = PendingIntent
                .getBroadcast(context, 0, i, 0);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first drops any alarm already pending for the same intent, so repeated calls
        // leave only the latest trigger time.
        am.cancel(pi);
        // An RTC alarm fires at the given wall-clock time but does not wake a sleeping device; a
        // time already in the past fires at once.
        am.set(AlarmManager.RTC, timeInMillis, pi);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	// Runs before any intent check, so even a null or unknown broadcast gets the daemon
    	// service started.
    	AppDaemonService.startDaemonService();
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals("com.drarivik.action.selfupgrade.alarm")) {
            UpdateAlarmScheduler.getInstance().checkUpdateSchedule();
        } else if (action.equals("android.net.jinshan.appupdate.alarm")){
        	Logger.e("AlarmUpdateReceiver", "AlarmUpdateReceiver updateRun_____0!");
        	AppUpgradeManager2.getInstance().loadData(-1, true);
        }
    }
}
