package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade;

import android.content.Context;

/**
 * Passed to the loaded class through setAlarmUpdateReceiverIter: sets the next upgrade-check
 * alarm.
 */
public interface IAlarmUpdateReceiverCallback
{
  public void setNextAlarm(Context context, long time);
}
