/*
 * Splits ignored apps out of an upgrade list by using the ignored-app query. It also holds the
 * single static CountListener that the upgrade screen reports its count to.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *         已忽略项过滤
 */
public final class IgnoredAppFilter {
	
	private static CountListener countListener = null;
	
	/**
	 * Changes the passed list in place and returns the removed beans, matched by package name
	 * against the map's keys. A null list or a null query result returns null and leaves the list
	 * untouched; an empty map returns an empty list.
	 */
	public static ArrayList<ListAppBean> filter(ArrayList<ListAppBean> list) {
		if (list == null) {
			return null;
		}
		Object obj = DbManager.getInstance().execute(
				"AppDbAdapter.QUERY_IGNORED_APP_ALL", null, SQLType.QUERY,
				"TABLE_NAME_MARKETAPPLIST");
		HashMap<String, Object> ignoredMap;
		if (obj != null) {
			ignoredMap = (HashMap<String, Object>) obj;
		} else {
			return null;
		}
		ArrayList<ListAppBean> ignoredList = new ArrayList<ListAppBean>();
		if (ignoredMap.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				ListAppBean bean = list.get(i);
				if (bean != null && ignoredMap.containsKey(bean.getPkname())) {
					ignoredList.add(bean);
				}
			}
			if (ignoredList.size() > 0) {
				list.removeAll(ignoredList);
			}
		}
		return ignoredList;
	}
	
	public static void clear() {
		countListener = null;
	}
	
	public static void notifyCount(int count) {
		if (countListener != null) {
			countListener.onCountChanged(count);
		}
	}
	
	public static void setCountListener(CountListener listener) {
		countListener = listener;
	}
	
}
