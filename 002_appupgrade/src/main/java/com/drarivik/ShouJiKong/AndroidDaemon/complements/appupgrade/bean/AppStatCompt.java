/*
 * Holds the same seven statistics that AppStatAdapter reads, as plain fields filled through
 * setters.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean;

/**
 * The component's copy of the run statistics of one app.
 */
public class AppStatCompt {

	/**
	 * Unset fields keep Java's defaults: null for the text fields and 0 for the counts and times.
	 */
	private String packageName;
	private int runTimes;
	private long totalTime;
	private String name;
	private long beginTime;
	private long runOneTime;
	private String verCode;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getRunTimes() {
		return runTimes;
	}

	public void setRunTimes(int runTimes) {
		this.runTimes = runTimes;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public void setRunOneTime(long runOneTime) {
		this.runOneTime = runOneTime;
	}

	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}
}
