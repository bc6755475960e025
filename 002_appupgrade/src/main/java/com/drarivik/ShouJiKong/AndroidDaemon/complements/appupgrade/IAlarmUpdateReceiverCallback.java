/*
 * Lets the component hand the host the time of its next wake-up, together with a Context.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade;

import android.content.Context;

/**
 * Sets the host's alarm for the next upgrade check.
 */
public interface IAlarmUpdateReceiverCallback {

	public void setNextAlarm(Context context, long nextTimeWakeup);
}
