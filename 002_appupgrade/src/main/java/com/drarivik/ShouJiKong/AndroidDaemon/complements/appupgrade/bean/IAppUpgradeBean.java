/*
 * AppUpgradeBeanAdapter implements every method here by calling the method of the same name on a
 * wrapped object. Renaming one here therefore also means changing the name string in the adapter
 * and keeping the wrapped class's method in step. Return types matter as well, because the adapter
 * casts each result to the boxed form of the type declared here.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean;

/**
 * An app of the upgrade list as the component reads it, whichever side's class holds it.
 */
public interface IAppUpgradeBean {

	public long getVersioncode();

	public long getNewversioncode();

	public String getPkname();

	public String getNewversion();

	public String getVersion();

	public String getName();

	public String getSoureApkUrl();

	public String getPatchLoadUrl();

	public boolean getIsSysApp();

	public String getSignatureSha1();

	public String getMD5();

	public long getOldSize();

	public boolean isNeedlist_app_checked();

	public int getSearchResult();

	public String getTab1();

	public String getPath();

	public String getmAppMark();

	public String getmAppMarkName();

	public String getSubCatalogName();

	public String getmAppKindId();

	public long getDownloadTime();

	public int getCatalog();

	public String getMarketname();

	public short getmMinsdkVersion();

	public int getUnion();

	public int getAction();

	public int getAppUsedRank();

	public int getSignatureType();

	public boolean isUpgradeListbean();

	public int getTempprogressdata();

	public int getTotalNum();

	public String getAdActionTypes();

	public byte[] getLogoBytes();

	public int getDownLoadType();

	public int getDownloadRankInt();

	public String getAdPopupTypes();

	public int getVirusKind();

	public int getId();

	public long getSizeInt();

	public long getPatchSize();

	public String getOfficialSigSha1();

	public String getLastUpdateTime();

	public String getDownloadUrl();

	public String getLogoUrl();

	public long getDownloadSuccessTime();

	public CharSequence getTagName();

	public String getFirstLetter();

	public boolean isAtuoUninstalling();

	public String getLogoThUrls();

	public int getmMarketAppId();

	public String getUpdateInfo();

	public String getDescription();

	/**
	 * The one setter. Through the adapter it reaches the bean's setAppUsedRank(int), and it is
	 * dropped without notice when the bean has none.
	 */
	public void setAppUsedRank(int appUsedRank);
}
