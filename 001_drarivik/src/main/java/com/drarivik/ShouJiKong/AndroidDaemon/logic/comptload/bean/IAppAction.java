package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

/**
 * An app action record; AppAction and AppActionAdapter implement it.
 */
public interface IAppAction {
	int getAction();
	String getActiveDate();
	long getActiveTime();
	String getName();
	String getPackageName();
	long getVersionCode();
	boolean isSjkAction();
	void setAction(int action);
	void setActiveDate(String activeDate);
	void setActiveTime(long activeTime);
	void setName(String name);
	void setPackageName(String packageName);
	void setSjkAction(boolean sjkAction);
	void setVersionCode(long versionCode);
}
