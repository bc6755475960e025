/*
 * Holds one app record behind the IScanAppResult interface: identity, version, sizes, patch data,
 * download and logo URLs, signatures and market fields. Code written against that interface reads
 * and writes the record through these accessors. Each accessor only stores or returns its field,
 * with no checks and no derived values.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IScanAppResult;

public class ScanApp implements IScanAppResult {

	/** 应用名称 */
	private String name;
	/** 应用编号 */
	private int id;
	@Override
	public int getId() {
		return id;
	}
	@Override
	public void setId(int id) {
		this.id = id;
	}
	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	/** 应用版本更新时间 */
	private String lastUpdateTime;

	@Override
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	@Override
	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * Kept apart from downloadUrl; the two URLs are set and read independently.
	 */
	private String patchLoadUrl;

	@Override
	public String getPatchLoadUrl() {
		return patchLoadUrl;
	}

	@Override
	public void setPatchLoadUrl(String patchLoadUrl) {
		this.patchLoadUrl = patchLoadUrl;
	}

	/** 旧版本的文件大小 */
	private int oldSize;

	@Override
	public int getOldSize() {
		return oldSize;
	}

	/**
	 * The parameter is named id but is stored as oldSize. Any int, including a negative one, is
	 * accepted.
	 */
	@Override
	public void setOldSize(int id) {
		this.oldSize = id;
	}

	/** 旧文件的MD5 */
	private String fromMD5 = "";

	/**
	 * fromMD5 starts as "" rather than null, so this returns an empty string until setFromMD5
	 * runs.
	 */
	@Override
	public String getFromMD5() {
		return fromMD5;
	}

	/**
	 * The parameter is named name but holds the MD5 text stored in fromMD5. Passing null replaces
	 * the "" default, so the getter can then return null.
	 */
	@Override
	public void setFromMD5(String name) {
		this.fromMD5 = name;
	}

	/** 可支持patch操作的最大apk的size */
	private int maxPatchSize;

	/**
	 * maxPatchSize starts at 0 until set and is returned unchanged.
	 */
	@Override
	public int getMaxPatchSize() {
		return maxPatchSize;
	}
	@Override
	public void setMaxPatchSize(int maxPatchSize) {
		this.maxPatchSize = maxPatchSize;
	}
	
	/** 市场应用编号 */
	private int mMarketAppId;
	@Override
	public int getmMarketAppId() {
		return mMarketAppId;
	}
	@Override
	public void setmMarketAppId(int mMarketAppId) {
		this.mMarketAppId = mMarketAppId;
	}

	/** 下载排名 **/
	private int downloadRank;

	@Override
	public int getDownloadRank() {
		return downloadRank;
	}

	@Override
	public void setDownloadRank(int downloadRank) {
		this.downloadRank = downloadRank;
	}
	
	/** 简短描述 **/
	private String shortDescription;

	@Override
	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	@Override
	public String getShortDescription() {
		return shortDescription;
	}
	
	/** 版本描述 */
	private String version;

	/** 分类 */
	private short catalog;

	/** 安装文件大小 */
	private int size;
	
	/** 补丁文件大小 */
	private int patchSize;

	/** 下载地址 */
	private String downloadUrl;

	/** 图标地址 */
	private String logoUrl;

	/** 更新信息 */
	private String updateInfo;

	/** 最低支持android版本 */
	private short minsdkversion;

	/** android平台的版本号 */
	private long versionCode;

	/** 包名 */
	private String pkname;

	/** 签名sha1 */
	private String signatureSha1;
	
	/** 官方签名 */
	private String officialSigSha1 = "";
	
	 /** 安装存放的方式 */
	private int pathStatus;

	 /** 市场名称*/
	private String marketName;
	/** @return version */
	@Override
	public String getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            要设置的 version
	 */
	@Override
	public void setVersion(String version) {
		this.version = version;
	}

	/** @return catalog */
	@Override
	public short getCatalog() {
		// catalog starts at 0 until setCatalog runs.
		return catalog;
	}

	/**
	 * @param catalog
	 *            要设置的 catalog
	 */
	@Override
	public void setCatalog(short catalog) {
		// catalog is a short here, while TopNBean keeps it as an int. A caller holding an int must
		// narrow it, and values above 32767 wrap.
		this.catalog = catalog;
	}

	/** @return size */
	@Override
	public int getSize() {
		return size;
	}

	/**
	 * @param size
	 *            要设置的 size
	 */
	@Override
	public void setSize(int size) {
		// size and patchSize are ints, so sizes above 2,147,483,647 bytes cannot be held.
		this.size = size;
	}

	/** @return patchSize */
	@Override
	public int getPatchSize() {
		return patchSize;
	}

	/**
	 * @param size
	 *            要设置的 patchSize
	 */
	@Override
	public void setPatchSize(int size) {
		this.patchSize = size;
	}
	
	/** @return downloadUrl */
	@Override
	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * @param downloadUrl
	 *            要设置的 downloadUrl
	 */
	@Override
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/** @return logoUrl */
	@Override
	public String getLogoUrl() {
		return logoUrl;
	}

	/**
	 * @param logoUrl
	 *            要设置的 logoUrl
	 */
	@Override
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	/** @return updateInfo */
	@Override
	public String getUpdateInfo() {
		return updateInfo;
	}

	/**
	 * @param updateInfo
	 *            要设置的 updateInfo
	 */
	@Override
	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}

	/** @return minsdkversion */
	@Override
	public short getMinsdkversion() {
		return minsdkversion;
	}

	/**
	 * @param minsdkversion
	 *            要设置的 minsdkversion
	 */
	@Override
	public void setMinsdkversion(short minsdkversion) {
		// Stored as a short, so a caller that parses an int must cast it first.
		this.minsdkversion = minsdkversion;
	}

	/** @return versionCode */
	@Override
	public long getVersionCode() {
		return versionCode;
	}

	/**
	 * @param versionCode
	 *            要设置的 versionCode
	 */
	@Override
	public void setVersionCode(long versionCode) {
		// versionCode is a long here, wider than the int versionCode in CheckVersion.
		this.versionCode = versionCode;
	}

	/** @return pkname */
	@Override
	public String getPkname() {
		return pkname;
	}

	/**
	 * @param pkname
	 *            要设置的 pkname
	 */
	@Override
	public void setPkname(String pkname) {
		this.pkname = pkname;
	}

	/** @return signatureSha1 */
	@Override
	public String getSignatureSha1() {
		return signatureSha1;
	}

	/**
	 * @param signatureSha1 要设置的 signatureSha1
	 */
	@Override
	public void setSignatureSha1(String signatureSha1) {
		this.signatureSha1 = signatureSha1;
	}

	/** @return officialSigSha1 */
	@Override
	public String getOfficialSigSha1() {
		return officialSigSha1;
	}

	/**
	 * @param officialSigSha1 要设置的 officialSigSha1
	 */
	@Override
	public void setOfficialSigSha1(String officialSigSha1) {
		// officialSigSha1 starts as "" rather than null. Passing null replaces that default, so
		// getOfficialSigSha1 can then return null.
		this.officialSigSha1 = officialSigSha1;
	}
	
	/** @return pathStatus */
	@Override
	public int getPathStatus() {
		return pathStatus;
	}
	/**
	 * @param pathStatus 要设置的 pathStatus
	 */
	@Override
	public void setPathStatus(int pathStatus) {
		// pathStatus is a plain int with no range check; any value passed in is returned
		// unchanged.
		this.pathStatus = pathStatus;
	}
	 /**
	 * @return marketName
	 */
	@Override
	public String getMarketName() {
		return marketName;
	}
	/**
	 * @param marketName 要设置的 marketName
	 */
	@Override
	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}
}
