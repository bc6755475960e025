/*
 * A plain holder with no logic: setters store values as given, with no check or conversion, and
 * unset fields keep Java's defaults of null and 0. ScanAppResultAdapter returns those same values
 * when a method is missing. A 0 or null read through the adapter therefore does not show whether
 * the field was unset or the getter absent.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean;

/**
 * The component's copy of one app of the market's answer to an upgrade check.
 */
public class ScanAppResult {

	private String version;
	/**
	 * Held as short, matching the Short cast in ScanAppResultAdapter.getCatalog; an int getter
	 * there would make that cast throw.
	 */
	private short catalog;
	private int size;
	private int patchSize;
	/**
	 * Stored as given; nothing here checks that it is a well-formed URL.
	 */
	private String downloadUrl;
	private String logoUrl;
	private String updateInfo;
	/**
	 * Short for the same reason as catalog: the adapter's getMinsdkversion casts to Short.
	 */
	private short minsdkversion;
	/**
	 * The one long field; the adapter casts getVersionCode's result to Long.
	 */
	private long versionCode;
	private String pkname;
	private String signatureSha1;
	private String officialSigSha1;
	private int pathStatus;
	private String marketName;
	/**
	 * Starts at 0, which is also what the adapter reports for a missing getId.
	 */
	private int id;
	private String name;
	private String lastUpdateTime;
	private String patchLoadUrl;
	private int oldSize;
	private String fromMD5;
	private int maxPatchSize;
	/**
	 * Read and written through getmMarketAppId and setmMarketAppId rather than a name built from
	 * the field. The adapter looks up the getter by that exact name, so the two must change
	 * together.
	 */
	private int marketAppId;
	private int downloadRank;
	private String shortDescription;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public short getCatalog() {
		return catalog;
	}

	public void setCatalog(short catalog) {
		this.catalog = catalog;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getPatchSize() {
		return patchSize;
	}

	public void setPatchSize(int patchSize) {
		this.patchSize = patchSize;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}

	public short getMinsdkversion() {
		return minsdkversion;
	}

	public void setMinsdkversion(short minsdkversion) {
		this.minsdkversion = minsdkversion;
	}

	public long getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}

	public String getPkname() {
		return pkname;
	}

	public void setPkname(String pkname) {
		this.pkname = pkname;
	}

	public String getSignatureSha1() {
		return signatureSha1;
	}

	public void setSignatureSha1(String signatureSha1) {
		this.signatureSha1 = signatureSha1;
	}

	public String getOfficialSigSha1() {
		return officialSigSha1;
	}

	public void setOfficialSigSha1(String officialSigSha1) {
		this.officialSigSha1 = officialSigSha1;
	}

	public void setPathStatus(int pathStatus) {
		this.pathStatus = pathStatus;
	}

	public String getMarketName() {
		return marketName;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getPatchLoadUrl() {
		return patchLoadUrl;
	}

	public void setPatchLoadUrl(String patchLoadUrl) {
		this.patchLoadUrl = patchLoadUrl;
	}

	public void setOldSize(int oldSize) {
		this.oldSize = oldSize;
	}

	public String getFromMD5() {
		return fromMD5;
	}

	public void setFromMD5(String fromMD5) {
		this.fromMD5 = fromMD5;
	}

	public void setMaxPatchSize(int maxPatchSize) {
		this.maxPatchSize = maxPatchSize;
	}

	public int getmMarketAppId() {
		return marketAppId;
	}

	public void setmMarketAppId(int marketAppId) {
		this.marketAppId = marketAppId;
	}

	public int getDownloadRank() {
		return downloadRank;
	}

	public void setDownloadRank(int downloadRank) {
		this.downloadRank = downloadRank;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}
}
