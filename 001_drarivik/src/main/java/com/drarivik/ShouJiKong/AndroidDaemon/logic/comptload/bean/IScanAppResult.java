package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

/**
 * One app of the market's answer to an upgrade check; AppScanResult and ScanApp implement it and
 * the component reads it by these names.
 */
public interface IScanAppResult {

	public short getCatalog();
	public void setCatalog(short catalog);

	public int getDownloadRank();
	public void setDownloadRank(int downloadRank);

	public String getDownloadUrl();
	public void setDownloadUrl(String downloadUrl);

	public String getFromMD5();
	public void setFromMD5(String fromMD5);

	public int getId();
	public void setId(int id);

	public String getLastUpdateTime();
	public void setLastUpdateTime(String lastUpdateTime);

	public String getLogoUrl();
	public void setLogoUrl(String logoUrl);

	public String getMarketName();
	public void setMarketName(String marketName);

	public int getMaxPatchSize();
	public void setMaxPatchSize(int maxPatchSize);

	public short getMinsdkversion();
	public void setMinsdkversion(short minsdkversion);

	public int getmMarketAppId();
	public void setmMarketAppId(int marketAppId);

	public String getName();
	public void setName(String name);

	public String getOfficialSigSha1();
	public void setOfficialSigSha1(String officialSigSha1);

	public int getOldSize();
	public void setOldSize(int oldSize);

	public String getPatchLoadUrl();
	public void setPatchLoadUrl(String patchLoadUrl);

	public int getPatchSize();
	public void setPatchSize(int patchSize);

	public int getPathStatus();
	public void setPathStatus(int pathStatus);

	public String getPkname();
	public void setPkname(String pkname);

	public String getShortDescription();
	public void setShortDescription(String shortDescription);

	public String getSignatureSha1();
	public void setSignatureSha1(String signatureSha1);

	public int getSize();
	public void setSize(int size);

	public String getUpdateInfo();
	public void setUpdateInfo(String updateInfo);

	public String getVersion();
	public void setVersion(String version);

	public long getVersionCode();
	public void setVersionCode(long versionCode);
}
