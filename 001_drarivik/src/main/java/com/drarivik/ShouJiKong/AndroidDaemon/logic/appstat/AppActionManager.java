/*
 * Process-wide singleton that keeps recorded app actions in a list and a map of keys for the
 * market's own actions. Callers add records, and the reporting side reads and clears the same
 * list.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app actions (install 1, removal 2, replacement 3) recorded since the last daily report,
 * which sends and then clears them.
 */
public final class AppActionManager {
	private static AppActionManager instance = null;

	/**
	 * An unsynchronized list handed out by reference, so adding and clearing from different
	 * threads need outside coordination.
	 */
	private final ArrayList<AppAction> records = new ArrayList<AppAction>();

	/**
	 * Keys package name + version code of the actions the market itself performed; an action
	 * whose key is here is reported as the market's.
	 */
	private final HashMap<String, Object> actionMap = new HashMap<String, Object>();

	/**
	 * Synchronized so only one instance is created even when first called from several threads.
	 */
	public static synchronized AppActionManager getInstance() {
		if (instance == null) {
			instance = new AppActionManager();
		}
		return instance;
	}

	/**
	 * The live list: the daily report reads it and clears it.
	 */
	public ArrayList<AppAction> getRecordList() {
		return records;
	}

	public HashMap<String, Object> getActionMap() {
		return actionMap;
	}

	/**
	 * Appends with no duplicate check; the same action recorded twice is reported twice.
	 */
	public void addRecord(AppAction record) {
		records.add(record);
	}
}
