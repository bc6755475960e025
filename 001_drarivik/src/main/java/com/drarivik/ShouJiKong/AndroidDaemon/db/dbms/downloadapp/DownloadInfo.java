/*
 * Holds one app download's identity, version, signature, sizes, URL, progress and state. It is
 * filled either from a ListAppBean or field by field through the IDownloadInfo setters. The bean
 * constructor picks which version to record and, for a patch upgrade, swaps in the patch size and
 * URL. clone copies the data fields into a fresh instance. getRemainingSizeMb turns fileSize and
 * progress into megabytes.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.file.BaseQueue;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IDownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener;

public class DownloadInfo extends BaseQueue implements IDownloadInfo {

	/**
	 * Builds a record in DOWNLOADSTATE_INIT with progress, start position, request-header length
	 * and success time zeroed; allSize stays at its default 0 unless the patch branch below sets
	 * it.
	 */
	public DownloadInfo(ListAppBean bean) {
		appid = bean.getId();
		appname = bean.getName();
		pkname = bean.getPkname();
		downloadUrl = bean.getDownloadUrl();
		downloadState = DOWNLOADSTATE_INIT;
		fileSize = bean.getSizeInt();
		progress = 0;
		startPos = 0;
		reqHeadLen = 0;
		downloadSuccessTime = 0;
		// A positive new version code takes precedence; zero or negative falls back to the bean's
		// getVersioncode and getVersion.
		if (bean.getNewversioncode() > 0) {
			versionCode = bean.getNewversioncode();
			versionName = bean.getNewversion();
		} else {
			versionCode = bean.getVersioncode();
			versionName = bean.getVersion();
		}
		signatureSha1 = bean.getSignatureSha1();
		signatureType = bean.getSignatureType();
		marketName = bean.getMarketname();
		marketAppId = bean.getmMarketAppId();

		// Only upgrade beans with signature type 4 switch to the patch: fileSize becomes the patch
		// size, allSize keeps the full size and the URL points at the patch, so getRemainingSizeMb
		// then measures the patch file.
		if (bean.isUpgradeListbean()) {
			isUpgrade = 1;
			if (bean.getSignatureType() == 4) { // 差分升级
				fileSize = bean.getPatchSize();
				allSize = bean.getSizeInt();
				downloadUrl = bean.getPatchLoadUrl();
			}
		}
		logoUrl = BitmapUtil.buildImageUrl(bean.getLogoUrl(), bean.getLogoThUrls());
	}

	/**
	 * Empty record for callers that fill fields through setters; appid stays 0 here, and clone
	 * returns null for such a record.
	 */
	public DownloadInfo() {

		fileSize = 0;
		allSize = 0;
		progress = 0;
		startPos = 0;
		isUpgrade = 0;
		logoUrl = null;
		pkname = null;
		downloadState = DOWNLOADSTATE_INIT;
		hasError = false;
		listener = null;
		signatureType = DownloadInfo.SIGNATURE_TYPE_NULL;
	}

	/**
	 * Returns null while appid is 0. Otherwise it copies every field declared in this class except
	 * hasError and listener into an instance from the no-arg constructor, so the copy starts with
	 * hasError false and no listener.
	 */
	@Override
	public Object clone() {
		 if (appid == 0 ){
			 return null;
		 }
		DownloadInfo o = null;
		o = new DownloadInfo();
		o.fileSize = fileSize;
		o.allSize = allSize;
		o.progress = progress;
		o.downloadUrl = downloadUrl;
		o.startPos = startPos;
		o.appid = appid;
		o.appname = appname;
		o.isUpgrade = isUpgrade;
		o.logoUrl = logoUrl;
		o.pkname = pkname;
		o.downloadState = downloadState;
		o.versionCode = versionCode;
		o.versionName = versionName;
		o.signatureSha1 = signatureSha1;
		o.signatureType = signatureType;
		o.marketName = marketName;
		o.downloadSuccessTime = downloadSuccessTime;
		o.marketAppId = marketAppId;
		o.reqHeadLen = reqHeadLen;
		return o;
	}

	public int appid;

	/**
	 * Set to 1 by the bean constructor for upgrade beans and to 0 by the no-arg constructor.
	 */
	private int isUpgrade; // 是否升级包

	public long fileSize; // 文件大小
	private long allSize; // 全量文件大小, 注意: 差分时, fileSize 是差分文件大小, allSize是全量文件大小

	/**
	 * Marks an unset signature type; the no-arg constructor starts with it.
	 */
	public static final int SIGNATURE_TYPE_NULL = -1;
	/** 签名类型 */
	public int signatureType;
	public String signatureSha1;
	/**
	 * Read as a percentage by getRemainingSizeMb, which subtracts it from 100.
	 */
	private int progress;
	private long startPos; // 开始大小
	private String logoUrl;

	public String versionName;
	public long versionCode;

	private String downloadUrl; // 下载的url

	private String appname;
	private String pkname;

	public String marketName;// 市场名称
	private int marketAppId;
	private long downloadSuccessTime;// 下载成功的时间

	/**
	 * Both constructors start it at DOWNLOADSTATE_INIT; other values arrive only through
	 * setDownloadstate.
	 */
	private int downloadState;

	public final static int DOWNLOADSTATE_INIT = -1;
	public boolean hasError = false;

	public long reqHeadLen;

	/**
	 * Marked transient, so Java serialization skips it; clone does not carry it either, so a copy
	 * needs setListener again.
	 */
	public transient DownloadProgressListener listener = null;

	public final DownloadProgressListener getListener() {
		return listener;
	}

	public final void setListener(DownloadProgressListener listener) {
		this.listener = listener;
	}

	// 保留1位小数点
	public final double getRemainingSizeMb() {
		// Multiplies before dividing in long arithmetic, then rounds to tenths. For example,
		// fileSize 10485760 with progress 35 gives 10485760*65/100.0 = 6815744 bytes, which is 6.5
		// after two divisions by 1024; times 10 rounds to 65, and 6.5 is returned.
		return Math.round(fileSize * (100 - progress) / 100.0 / 1024.0 / 1024.0 * 10.0) / 10.0;
	}

	@Override
	public long getFileSize() {
		// For a patch upgrade this is the patch size, not the full size held in allSize.
		return fileSize;
	}

	@Override
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	@Override
	public long getAllSize() {
		return allSize;
	}

	@Override
	public void setAllSize(long allSize) {
		this.allSize = allSize;
	}

	@Override
	public int getProgress() {
		return progress;
	}

	@Override
	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public String getDownlaodurl() {
		return downloadUrl;
	}

	@Override
	public void setDownlaodurl(String downlaodurl) {
		// Overrides whichever URL, patch or full, the bean constructor chose.
		this.downloadUrl = downlaodurl;
	}

	@Override
	public long getStartPos() {
		return startPos;
	}

	@Override
	public void setStartPos(long startPos) {
		this.startPos = startPos;
	}

	@Override
	public int getAppid() {
		return appid;
	}

	@Override
	public void setAppid(int id) {
		this.appid = id;
	}

	@Override
	public String getAppname() {
		return appname;
	}

	@Override
	public void setAppname(String name) {
		this.appname = name;
	}

	@Override
	public int getIsupgrade() {
		return isUpgrade;
	}

	@Override
	public void setIsupgrade(int isupgrade) {
		this.isUpgrade = isupgrade;
	}

	@Override
	public String getLogoUrl() {
		return logoUrl;
	}

	@Override
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	@Override
	public String getPkname() {
		return pkname;
	}

	@Override
	public void setPkname(String pkname) {
		this.pkname = pkname;
	}

	@Override
	public int getDownloadstate() {
		return downloadState;
	}

	@Override
	public void setDownloadstate(int downloadState) {
		this.downloadState = downloadState;
	}

	@Override
	public long getVersionCode() {
		return versionCode;
	}

	@Override
	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}

	@Override
	public String getVersionName() {
		return versionName;
	}

	@Override
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	@Override
	public String getSignatureSha1() {
		return signatureSha1;
	}

	@Override
	public void setSignatureSha1(String signatureSha1) {
		this.signatureSha1 = signatureSha1;
	}

	@Override
	public int getSignatureType() {
		return signatureType;
	}

	@Override
	public void setSignatureType(int signatureType) {
		this.signatureType = signatureType;
	}

	@Override
	public String getMarketName() {
		return marketName;
	}

	@Override
	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	@Override
	public long getDownloadSuccessTime() {
		return downloadSuccessTime;
	}

	@Override
	public void setDownloadSuccessTime(long dowloadSuccessTime) {
		this.downloadSuccessTime = dowloadSuccessTime;
	}

	@Override
	public int getmMarketAppId() {
		return marketAppId;
	}

	@Override
	public void setmMarketAppId(int mMarketAppId) {
		this.marketAppId = mMarketAppId;
	}

	@Override
	public long getReqHeadLen() {
		return reqHeadLen;
	}

	@Override
	public void setReqHeadLen(long reqHeadLen) {
		this.reqHeadLen = reqHeadLen;
	}

	@Override
	public String toString() {
		return "DownloadInfo [fileSize=" + fileSize + ", allSize=" + allSize + ", progress=" + progress
				+ ", downlaodurl=" + downloadUrl + ", startPos=" + startPos + ", appid=" + appid + ", appname=" + appname
				+ ", isupgrade=" + isUpgrade + ", logoUrl=" + logoUrl + ", pkname=" + pkname + ", downloadstate="
				+ downloadState + ", hasError=" + hasError + ", versionCode=" + versionCode + ", versionName="
				+ versionName + ", signatureSha1=" + signatureSha1 + ", signatureType=" + signatureType
				+ ", marketName=" + marketName + ", downloadSuccessTime=" + downloadSuccessTime + ", mMarketAppId="
				+ marketAppId + ", reqHeadLen=" + reqHeadLen + "]";
	}

}
