/*
 * Tracks the notifications shown for push messages by pairing each notification id with a key made
 * from a message time and action, kept through NotificationPushPref. One shared instance, created
 * lazily, sets up that store in its constructor. Callers get an id from
 * distributePushNotificationId and later cancel it by time and action or by key, which clears both
 * the notification and its stored entry. For insert type 0, the oldest notification with the same
 * action is cancelled before the new id is handed out.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.db.NotificationPushPref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class PushNotificationManager {	
	
	private static final String TAG = "PushNotificationManager";
	
	private static PushNotificationManager INSTANCE = null;
	
	public static PushNotificationManager getInstance () {
		if (INSTANCE == null) {
			synchronized (PushNotificationManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new PushNotificationManager();
				}
			}
		}
		
		return INSTANCE;
	}
	
	public PushNotificationManager(){
		NotificationPushPref.init();
	}
	
	public void cancelPushRecordNotification(int notificationid, long time, int action) {
		NotificationUtil.cancelNotification(notificationid);
		
		String key = getPushRecordKey(time, action);
		NotificationPushPref.removeNotificationId(key);
	}
	
	public void cancelPushRecordNotificationByKey(String key) {
		int notifyId = getPushNotificationIdByKey(key);
		if(notifyId != -1) {
			NotificationUtil.cancelNotification(notifyId);
			NotificationPushPref.removeNotificationId(key);
		}
	}
	
	/**
	 * 返回通知栏 通知key
	 * @param time
	 * @param action
	 * @return
	 */
	public String getPushRecordKey(long time, int action) {
		// A time or action of -1 gives a null key, with no lookup in the store.
		if (time == -1 || action == -1) {
			return null;
		}
		String key = NotificationPushPref.returnNotificationIconId(time, action);
		return key;
	}
	
	/**
	 * Only insert type 0 removes an older entry first; other types just allocate an id.
	 */
	public int distributePushNotificationId(int insertType, long time, int action) {
		if(insertType == 0) {//common type push message, drop the earliest notification of this action
			getCommonTypeNotification(NotificationPushPref.getCommonTypeNotification(), action);
		}
		
		String key = getPushRecordKey(time, action);
		int notifyId = NotificationPushPref.distributePushNotificationId(key);
		return notifyId;
	}
	
	public int getPushNotificationIdByKey(String key) {
		int id = -1;
		// A null or empty key returns -1, the not-found value that
		// cancelPushRecordNotificationByKey checks before cancelling.
		if(key == null || key.length() == 0) {
			return id;
		}
		id = NotificationPushPref.getNotificationIdByKey(key);
		return id;
	}
	
	public void getCommonTypeNotification(HashMap<String, String> map, int action) {
		
		ArrayList<String> sortTime = new ArrayList<String>();
		HashMap<String, String> subMap = new HashMap<String, String>();		
		
		if(map != null && map.size() > 0) {
			
			Iterator<String> it = map.keySet().iterator();
			while(it.hasNext()) {
				String temp = it.next();					
				String str = String.valueOf(action);
				int sep = temp.length() - str.length() - 1;
				// The character before the action must not be a digit, so for action 3 the key
				// "1200_3" matches with time "1200", while "1213" is rejected because '1' precedes
				// the 3.
				if(sep >= 0 && temp.endsWith(str) && !Character.isDigit(temp.charAt(sep))) {
					String time = temp.substring(0, sep);
					sortTime.add(time);
					subMap.put(time, temp);
				}
			}
			if(sortTime.size() > 0) {
				ComparatorTime comparator = new ComparatorTime();
				// Ascending order puts the smallest time at index 0, and only that one entry is
				// cancelled per call.
				Collections.sort(sortTime, comparator);
				
				//delete the earliest push notification
				String deleteKey = String.valueOf(subMap.get(sortTime.get(0)));
				String deleteTemp = String.valueOf(map.get(deleteKey));
				// Map values must be numeric id strings, or parseInt throws NumberFormatException.
				int notifyId = Integer.parseInt(deleteTemp);
				NotificationUtil.cancelNotification(notifyId);
				NotificationPushPref.removeNotificationId(deleteKey);
			}
		}
	}
	
	class ComparatorTime implements Comparator
	{
	     public int compare(Object arg0, Object arg1) 
	     {
		   // Times are compared as numbers, not text, so "900" sorts before "1200"; a non-numeric
		   // time prefix throws NumberFormatException.
		   long a1 = Long.parseLong((String) arg0) ;
		   long a2 = Long.parseLong((String) arg1) ;     
		   if(a1 > a2) {
		               return 1 ;
		   }          
		   else if(a1 == a2){
		                 return 0 ;
		   }
		   else{
		           return -1 ;
		   }
	     }  
	}

}
