/*
 * Stores every upgrade-list field of one app in a plain field with a getter and a setter, and does
 * no checking or conversion. The getters carry @Override, so their names are fixed by
 * IAppUpgradeBean, and a getter renamed here stops compiling until the interface changes too.
 * Fields that are never set keep Java's defaults: versions, sizes and times read as 0, flags as
 * false, and texts and arrays as null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean;

/**
 * The component's copy of an app of the upgrade list: the installed version, found by the package
 * scan, and the newer one the market offers. The host reads it through the methods declared here.
 */
public class AppUgradeBean implements IAppUpgradeBean {

	/**
	 * Version codes are longs kept apart from the version names below, so a bean can carry a code
	 * without a name, or the reverse.
	 */
	private long versioncode;
	private long newversioncode;
	private String pkname;
	private String newversion;
	private String version;
	private String name;
	private String soureApkUrl;
	private String patchLoadUrl;
	private boolean isSysApp;
	private String signatureSha1;
	private String md5;
	/**
	 * oldSize, size and patchSize are all longs, so sizes past 2147483647 bytes fit.
	 */
	private long oldSize;
	private boolean needlist_app_checked;
	private int searchResult;
	private String tab1;
	private String path;
	private String appMark;
	private String appMarkName;
	private String subCatalogName;
	private String appKindId;
	/**
	 * downloadTime and downloadSuccessTime are longs, while lastUpdateTime is kept as text.
	 */
	private long downloadTime;
	private int catalog;
	private String marketname;
	private short minsdkVersion;
	private int union;
	private int action;
	private int appUsedRank;
	private int signatureType;
	private boolean upgradeListbean;
	private int tempprogressdata;
	private int totalNum;
	private String adActionTypes;
	private byte[] logoBytes;
	private int downLoadType;
	private int downloadRankInt;
	private String adPopupTypes;
	private int virusKind;
	private int id;
	private long size;
	private long patchSize;
	private String officialSigSha1;
	private String lastUpdateTime;
	private String downloadUrl;
	private String logoUrl;
	private long downloadSuccessTime;
	private CharSequence tagName;
	private String firstLetter;
	private boolean atuoUninstalling;
	private String logoThUrls;
	private int marketAppId;
	private String updateInfo;
	private String description;
	private String signatureMd5;

	@Override
	public long getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(long versioncode) {
		this.versioncode = versioncode;
	}

	@Override
	public long getNewversioncode() {
		return newversioncode;
	}

	public void setNewversioncode(long newversioncode) {
		this.newversioncode = newversioncode;
	}

	@Override
	public String getPkname() {
		return pkname;
	}

	public void setPkname(String pkname) {
		this.pkname = pkname;
	}

	@Override
	public String getNewversion() {
		return newversion;
	}

	public void setNewversion(String newversion) {
		this.newversion = newversion;
	}

	@Override
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getSoureApkUrl() {
		return soureApkUrl;
	}

	public void setSoureApkUrl(String soureApkUrl) {
		this.soureApkUrl = soureApkUrl;
	}

	@Override
	public String getPatchLoadUrl() {
		return patchLoadUrl;
	}

	public void setPatchLoadUrl(String patchLoadUrl) {
		this.patchLoadUrl = patchLoadUrl;
	}

	@Override
	public boolean getIsSysApp() {
		// The flag is read through getIsSysApp, not isSysApp.
		return isSysApp;
	}

	public void setIsSysApp(boolean isSysApp) {
		this.isSysApp = isSysApp;
	}

	@Override
	public String getSignatureSha1() {
		return signatureSha1;
	}

	public void setSignatureSha1(String signatureSha1) {
		this.signatureSha1 = signatureSha1;
	}

	@Override
	public String getMD5() {
		// The md5 field is read and written as getMD5 and setMD5.
		return md5;
	}

	public void setMD5(String md5) {
		this.md5 = md5;
	}

	@Override
	public long getOldSize() {
		return oldSize;
	}

	public void setOldSize(long oldSize) {
		this.oldSize = oldSize;
	}

	@Override
	public boolean isNeedlist_app_checked() {
		// The underscored name is kept in both this getter and its setter.
		return needlist_app_checked;
	}

	public void setNeedlist_app_checked(boolean needlist_app_checked) {
		this.needlist_app_checked = needlist_app_checked;
	}

	@Override
	public int getSearchResult() {
		return searchResult;
	}

	public void setSearchResult(int searchResult) {
		this.searchResult = searchResult;
	}

	@Override
	public String getTab1() {
		return tab1;
	}

	public void setTab1(String tab1) {
		this.tab1 = tab1;
	}

	@Override
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public String getmAppMark() {
		return appMark;
	}

	public void setmAppMark(String appMark) {
		this.appMark = appMark;
	}

	@Override
	public String getmAppMarkName() {
		return appMarkName;
	}

	public void setmAppMarkName(String appMarkName) {
		this.appMarkName = appMarkName;
	}

	@Override
	public String getSubCatalogName() {
		return subCatalogName;
	}

	public void setSubCatalogName(String subCatalogName) {
		this.subCatalogName = subCatalogName;
	}

	@Override
	public String getmAppKindId() {
		return appKindId;
	}

	public void setmAppKindId(String appKindId) {
		this.appKindId = appKindId;
	}

	@Override
	public long getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}

	@Override
	public int getCatalog() {
		return catalog;
	}

	public void setCatalog(int catalog) {
		this.catalog = catalog;
	}

	@Override
	public String getMarketname() {
		return marketname;
	}

	public void setMarketname(String marketname) {
		this.marketname = marketname;
	}

	@Override
	public short getmMinsdkVersion() {
		return minsdkVersion;
	}

	/**
	 * The setter takes a short, so a caller with an int must cast, which keeps only the low 16
	 * bits.
	 */
	public void setmMinsdkVersion(short minsdkVersion) {
		this.minsdkVersion = minsdkVersion;
	}

	@Override
	public int getUnion() {
		return union;
	}

	public void setUnion(int union) {
		this.union = union;
	}

	@Override
	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	@Override
	public int getAppUsedRank() {
		return appUsedRank;
	}

	@Override
	public void setAppUsedRank(int appUsedRank) {
		this.appUsedRank = appUsedRank;
	}

	@Override
	public int getSignatureType() {
		return signatureType;
	}

	public void setSignatureType(int signatureType) {
		this.signatureType = signatureType;
	}

	@Override
	public boolean isUpgradeListbean() {
		return upgradeListbean;
	}

	public void setUpgradeListbean(boolean upgradeListbean) {
		this.upgradeListbean = upgradeListbean;
	}

	@Override
	public int getTempprogressdata() {
		return tempprogressdata;
	}

	public void setTempprogressdata(int tempprogressdata) {
		this.tempprogressdata = tempprogressdata;
	}

	@Override
	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	@Override
	public String getAdActionTypes() {
		return adActionTypes;
	}

	public void setAdActionTypes(String adActionTypes) {
		this.adActionTypes = adActionTypes;
	}

	@Override
	public byte[] getLogoBytes() {
		return logoBytes;
	}

	public void setLogoBytes(byte[] logoBytes) {
		this.logoBytes = logoBytes;
	}

	@Override
	public int getDownLoadType() {
		return downLoadType;
	}

	public void setDownLoadType(int downLoadType) {
		this.downLoadType = downLoadType;
	}

	@Override
	public int getDownloadRankInt() {
		return downloadRankInt;
	}

	public void setDownloadRankInt(int downloadRankInt) {
		this.downloadRankInt = downloadRankInt;
	}

	@Override
	public String getAdPopupTypes() {
		return adPopupTypes;
	}

	public void setAdPopupTypes(String adPopupTypes) {
		this.adPopupTypes = adPopupTypes;
	}

	@Override
	public int getVirusKind() {
		return virusKind;
	}

	public void setVirusKind(int virusKind) {
		this.virusKind = virusKind;
	}

	@Override
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public long getSizeInt() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public long getPatchSize() {
		return patchSize;
	}

	public void setPatchSize(long patchSize) {
		this.patchSize = patchSize;
	}

	@Override
	public String getOfficialSigSha1() {
		return officialSigSha1;
	}

	public void setOfficialSigSha1(String officialSigSha1) {
		this.officialSigSha1 = officialSigSha1;
	}

	@Override
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	@Override
	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	@Override
	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	@Override
	public long getDownloadSuccessTime() {
		return downloadSuccessTime;
	}

	public void setDownloadSuccessTime(long downloadSuccessTime) {
		this.downloadSuccessTime = downloadSuccessTime;
	}

	@Override
	public CharSequence getTagName() {
		// Returns the CharSequence exactly as it was given; a mutable one stays shared with the
		// caller.
		return tagName;
	}

	public void setTagName(CharSequence tagName) {
		this.tagName = tagName;
	}

	@Override
	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	@Override
	public boolean isAtuoUninstalling() {
		return atuoUninstalling;
	}

	/**
	 * The setter's name carries "Is" while the getter is isAtuoUninstalling.
	 */
	public void setIsAtuoUninstalling(boolean atuoUninstalling) {
		this.atuoUninstalling = atuoUninstalling;
	}

	@Override
	public String getLogoThUrls() {
		return logoThUrls;
	}

	public void setLogoThUrls(String logoThUrls) {
		this.logoThUrls = logoThUrls;
	}

	@Override
	public int getmMarketAppId() {
		return marketAppId;
	}

	public void setmMarketAppId(int marketAppId) {
		this.marketAppId = marketAppId;
	}

	@Override
	public String getUpdateInfo() {
		return updateInfo;
	}

	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSignatureMd5() {
		return signatureMd5;
	}

	public void setSignatureMd5(String signatureMd5) {
		this.signatureMd5 = signatureMd5;
	}
}
