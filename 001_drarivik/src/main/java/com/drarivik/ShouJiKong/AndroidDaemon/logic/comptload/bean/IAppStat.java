package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

/**
 * Run statistics of one app; AppStat and AppStatAdapter implement it.
 */
public interface IAppStat {
	long getBeginTime();
	String getName();
	String getPackageName();
	long getRunDate();
	long getRunOneTime();
	int getRunTimes();
	long getTotalTime();
	String getVerCode();
	void setBeginTime(long beginTime);
	void setName(String name);
	void setPackageName(String packageName);
	void setRunDate(long runDate);
	void setRunOneTime(long runOneTime);
	void setRunTimes(int runTimes);
	void setTotalTime(long totalTime);
	void setVerCode(String verCode);
}
