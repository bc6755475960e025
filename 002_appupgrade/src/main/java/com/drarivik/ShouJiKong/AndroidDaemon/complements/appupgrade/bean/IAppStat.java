/*
 * Only getters: code holding this type can read the values but has no method here to change them.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean;

/**
 * Run statistics of one app, as the component reads them.
 */
public interface IAppStat {

	public String getPackageName();

	public int getRunTimes();

	public long getTotalTime();

	public String getName();

	public long getBeginTime();

	public long getRunOneTime();

	public String getVerCode();
}
