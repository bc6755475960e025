/*
 * ScanAppResultAdapter fulfils each method by calling the same-named method of a wrapped object,
 * so the names and return types here must match that object's getters. A mismatch gives 0 or null,
 * or a cast error for a wrong type.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean;

/**
 * One app of the market's answer to an upgrade check, as the component reads it.
 */
public interface IScanAppResult {

	public String getVersion();

	public short getCatalog();

	public int getSize();

	public int getPatchSize();

	public String getDownloadUrl();

	public String getLogoUrl();

	public String getUpdateInfo();

	public short getMinsdkversion();

	public long getVersionCode();

	public String getPkname();

	public String getSignatureSha1();

	public String getOfficialSigSha1();

	public int getPathStatus();

	public String getMarketName();

	public int getId();

	public String getName();

	public String getLastUpdateTime();

	public String getPatchLoadUrl();

	public int getOldSize();

	public String getFromMD5();

	public int getMaxPatchSize();

	public int getmMarketAppId();

	public int getDownloadRank();

	public String getShortDescription();
}
