/*
 * Maps notification keys (start time joined with action id) to Android notification ids kept in
 * NotificationIdStore2, and cancels shown notifications through NotificationUtil. getInstance
 * lazily builds one shared instance whose constructor initialises the store's preferences; the
 * static helpers do not do this themselves. resolveNotificationId is the allocation path: for push
 * type 0 it first cancels and forgets the oldest stored notification with the same action id, then
 * allocates an id for the new key.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.db.NotificationIdStore2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class PushManager {
	private static PushManager instance = null;
	
	public static PushManager getInstance() {
		if (instance == null) {
			synchronized (PushManager.class) {
				if (instance == null) {
					instance = new PushManager();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * 生成通知的Key
	 */
	public static String makeKey(long startTime, int actionId) {
		// -1 in either part marks an unset value, for which no key is built and null is returned.
		if (startTime == -1 || actionId == -1) {
			return null;
		} else {
			return NotificationIdStore2.makeKey(startTime, actionId);
		}
	}

	
	/**
	 * 删除某条通知
	 * @param id 通知的id
	 */
	public static void deleteMessage(int id, long startTime, int actionType) {
		//取消正在显示的通知
		NotificationUtil.cancelNotification(id);
		
		//删除存储的通知信息
		NotificationIdStore2.removeId(makeKey(startTime, actionType));
	}
	
	/**
	 * 根据Key，删除通知和存储的ID
	 */
	public static void deleteByKey(String notificationKey) {
		// Stays -1 for a null or empty key, and then nothing is cancelled or removed.
		int notificationId = -1;
		if (notificationKey != null && notificationKey.length() != 0) {
			notificationId = NotificationIdStore2.getId(notificationKey);
		}
		
		if (notificationId != -1) {
			//取消正在显示的通知
			NotificationUtil.cancelNotification(notificationId);
			
			//删除存储的通知信息
			NotificationIdStore2.removeId(notificationKey);
		}
	}
	
	/**
	 * 构造函数
	 */
	public PushManager() {
		NotificationIdStore2.initPreferences();
	}
	
	/**
	 * 根据开始显示的时间，检查确定一个未使用的通知ID
	 */
	public final int resolveNotificationId(int pushType, long startTime, int actionId) {
		// Only pushType 0 evicts. Each new notification cancels and forgets the stored one with
		// the smallest start time among keys ending with this actionId, then allocates a new id.
		if (pushType == 0) {
			//pushType = 0时，消息要限制条数
			HashMap<String, String> allIds = NotificationIdStore2.getAllIds();
			ArrayList<String> allStartTime = new ArrayList<String>(); //保存根据actionID获取的开始时间,截取后的字符串
			HashMap<String, String> hashMap = new HashMap<String, String>();//保存对应的，截取之前的字符串
			if (allIds != null && allIds.size() > 0) {
				Iterator<String> it = allIds.keySet().iterator(); 
				while (it.hasNext()) {
					String key = it.next().toString();
					// Keys are matched by the "_" + actionId suffix, so only entries of this
					// action id take part in eviction.
					String tempStr = "_" + actionId;
					//先根据actionID取出对应的startTime,再根据startTime生成key
					if (key.endsWith(tempStr)) {
						//截取startTime,actionID中间的字符串
						//key格式 startTime_actionId
						int index = key.length() - tempStr.length();
						// Example: key "1400000000000_10201" with actionId 10201 gives suffix
						// "_10201" (6 chars), index 19 - 6 = 13, and tempValue "1400000000000";
						// hashMap maps that back to the full key.
						String tempValue = key.substring(0, index);	
						allStartTime.add(tempValue);
						hashMap.put(tempValue, key);
					}
				}
				
				// With no stored key for this action id nothing is evicted and only the allocation
				// below runs.
				if (allStartTime.size() > 0) {
					//按升序排列提取出来的startTime
					Collections.sort(allStartTime, new LongKeyComparator(this));
					// After the ascending sort index 0 is the smallest start time; the full key is
					// recovered from hashMap, and the value stored under it is parsed as the
					// notification id to cancel.
					String key = String.valueOf(hashMap.get((allStartTime.get(0))));
					String startTimeValue = String.valueOf(allIds.get(key));
					NotificationUtil.cancelNotification(Integer.parseInt(startTimeValue));
					NotificationIdStore2.removeId(key);
					
				}

			}
		}

		// Runs after eviction, so the removed entry is already gone from the store when the new id
		// is allocated.
		return NotificationIdStore2.allocateId(makeKey(startTime, actionId));
	}
}
