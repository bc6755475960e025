/*
 * Keeps one static listener that is told the current upgrade count, and splits apps the user chose
 * to ignore out of an upgrade list using the ignored-app map from the database.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;

import java.util.ArrayList;
import java.util.HashMap;

public class AppUpgradeUtil {
	public interface UpgradeNumListener {
		public void update(int number);
	}
	
	/**
	 * Only one listener is held; registering again replaces the previous one, and updateAppNum
	 * does nothing when none is set.
	 */
	private static UpgradeNumListener unl = null;
	
	public static void regUpdateNumListener(UpgradeNumListener listener) {
		unl = listener;
	}
	
	public static void removeUpdateNumListener() {
		unl = null;
	}
	
	public static void updateAppNum(int num) {
		if(unl != null) {
			unl.update(num);
		}
	}
	
	/**
	 * Returns null when appList is null or the database query returns null; otherwise the apps
	 * removed, possibly an empty list.
	 */
	public static ArrayList<ListAppBean> removeIgnoredApp(ArrayList<ListAppBean> appList) {
		ArrayList<ListAppBean> ignoredList = null;
		if(appList != null) {
			Object obj = (DbManager.getInstance()).
					handleSQL("AppDbAdapter.QUERY_IGNORED_APP_ALL", null, SQLType.QUERY, "TABLE_NAME_MARKETAPPLIST");
			if(obj != null) {
				// Keys are package names, matched against each bean's getPkname(); values are not
				// read.
				HashMap<String, String> ignoredMap = (HashMap<String, String>) obj;
				ignoredList = new ArrayList<ListAppBean>();
				if(ignoredMap.size() > 0) {
					ListAppBean ab;
					// Example: list [a, b, c] with b's package in the map leaves appList as [a, c]
					// and returns [b]. Null entries are skipped and stay in the list.
					for(int i = 0; i < appList.size(); ++i) {
						ab = appList.get(i);
						if(ab != null && ignoredMap.containsKey(ab.getPkname())) {
							ignoredList.add(ab);
						}
					}
					if(ignoredList.size() > 0) {
						appList.removeAll(ignoredList);
					}
					
				}
				
			}
		}
		return ignoredList;
	}
}
