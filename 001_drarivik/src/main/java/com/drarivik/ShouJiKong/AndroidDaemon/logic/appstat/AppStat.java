/*
 * Data bean for one app's run statistics, such as the number of runs, total and single-run times,
 * and start and day stamps. It exposes both public fields and matching getters and setters. The
 * accessors add no logic, so either way of access reads and writes the same values.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppStat;

/**
 * Run statistics of one app, a row of TABLE_NAME_APPRUN. The reporter reads the fields directly.
 */
public class AppStat implements IAppStat {
	/**
	 * Public so reporting code can read fields directly; writing a field and calling its setter
	 * have the same effect.
	 */
	public String packageName;
	public String name;
	/**
	 * Kept as a String, whereas AppAction holds the version code as a long, so matching the two
	 * needs a conversion.
	 */
	public String verCode;
	public int runTimes;
	public long totalTime;
	public long beginTime;
	public long runOneTime;
	/**
	 * A long, whereas AppAction keeps its day as "yyyy-MM-dd" text.
	 */
	public long runDate;

	public long getBeginTime() {
		return beginTime;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public long getRunDate() {
		return runDate;
	}

	public long getRunOneTime() {
		return runOneTime;
	}

	public int getRunTimes() {
		return runTimes;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public String getVerCode() {
		return verCode;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setRunDate(long runDate) {
		this.runDate = runDate;
	}

	public void setRunOneTime(long runOneTime) {
		this.runOneTime = runOneTime;
	}

	public void setRunTimes(int runTimes) {
		this.runTimes = runTimes;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}
}
