/*
 * Holds one recorded action on an app as a data bean: package, name, version code, action code,
 * time, day and a flag. The full constructor derives the day text from the time. The no-argument
 * constructor and the setters leave every field to the caller, and they keep nothing in step.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppAction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One action on an app (the code of action) at activeTime, a row of TABLE_NAME_APP_ACTION.
 */
public class AppAction implements IAppAction {
	private String packageName;
	private String name;
	private long versionCode;
	private int action;
	private long activeTime;
	private String activeDate;
	private boolean sjkAction;

	/**
	 * Leaves activeDate null; a caller filling fields one by one must set it itself.
	 */
	public AppAction() {
	}

	/**
	 * An action as it happens; activeDate is the local day of activeTime, e.g. "2024-03-01".
	 */
	public AppAction(String packageName, String name, long versionCode, int action,
			long activeTime, boolean sjkAction) {
		this.packageName = packageName;
		this.name = name;
		this.versionCode = versionCode;
		this.action = action;
		this.activeTime = activeTime;
		// Locale.US keeps ASCII digits, but the default time zone decides the day. For example,
		// activeTime 0 gives "1970-01-01" in UTC and "1969-12-31" in any zone behind UTC.
		this.activeDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(activeTime));
		this.sjkAction = sjkAction;
	}

	public int getAction() {
		return action;
	}

	public String getActiveDate() {
		return activeDate;
	}

	public long getActiveTime() {
		return activeTime;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public long getVersionCode() {
		return versionCode;
	}

	public boolean isSjkAction() {
		return sjkAction;
	}

	public void setAction(int action) {
		this.action = action;
	}

	/**
	 * Not checked against activeTime, so the two can disagree after separate set calls.
	 */
	public void setActiveDate(String activeDate) {
		this.activeDate = activeDate;
	}

	/**
	 * Does not recompute activeDate; update it separately if the day should follow.
	 */
	public void setActiveTime(long activeTime) {
		this.activeTime = activeTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setSjkAction(boolean sjkAction) {
		this.sjkAction = sjkAction;
	}

	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}
}
