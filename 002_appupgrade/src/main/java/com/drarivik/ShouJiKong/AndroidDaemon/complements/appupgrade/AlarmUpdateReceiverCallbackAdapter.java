/*
 * Forwards setNextAlarm to any object that declares a method named setNextAlarm taking (Context,
 * long). The method is looked up by reflection on each call, so the target needs no compile-time
 * link to IAlarmUpdateReceiverCallback.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AlarmUpdateReceiverCallbackAdapter implements IAlarmUpdateReceiverCallback {

	private Object instance = null;
	
	public AlarmUpdateReceiverCallbackAdapter(Object target){
		instance = target;
	}
	
	@Override
	public void setNextAlarm(Context context, long nextTimeWakeup){
		// A null target makes the call a no-op. A missing method, an access failure or an
		// exception thrown by the target is swallowed, so callers never learn whether the alarm
		// was set.
		if(instance != null){
			Class<? extends Object> clss = instance.getClass();
			Method method;
			try {
				method = clss.getDeclaredMethod("setNextAlarm", Context.class, long.class);
				method.invoke(instance, context, nextTimeWakeup);
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			} catch (SecurityException e) {
			} catch (NoSuchMethodException e) {
			} catch (Exception e) {
			}
		}//end of if instance is not null
	}//end of fun 'setNextAlarm'
}//end of AlarmUpdateReceiverCallbackAdapter
