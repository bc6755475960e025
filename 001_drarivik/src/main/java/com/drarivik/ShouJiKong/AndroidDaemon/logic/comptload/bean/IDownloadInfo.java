/*
 * Declares the read and write contract for one downloaded app's record: sizes, ids, names, URLs,
 * state, progress, signature data, start position and version. DownloadInfoAdapter implements it
 * over a bean reached by reflection, using method names identical to the ones declared here.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

/**
 * DownloadInfo 记录包名，appid等下载的app的信息
 */
public interface IDownloadInfo {
    long getAllSize();
    int getAppid();
    String getAppname();
    /**
     * The Downlaodurl spelling is part of the contract and is also the exact name the adapter
     * looks up on the bean.
     */
    String getDownlaodurl();
    long getDownloadSuccessTime();
    int getDownloadstate();
    long getFileSize();
    int getIsupgrade();
    String getLogoUrl();
    String getMarketName();
    String getPkname();
    int getProgress();
	long getReqHeadLen();
	String getSignatureSha1();
	int getSignatureType();
	/**
	 * Paired with setStartPos below; the adapter reads it as a long with a fallback of 0.
	 */
	long getStartPos();
	long getVersionCode();
	String getVersionName();
	int getmMarketAppId();
	void setAllSize(long allSize);
	void setAppid(int appid);
	void setAppname(String appname);
	void setDownlaodurl(String downlaodurl);
	void setDownloadSuccessTime(long downloadSuccessTime);
	void setDownloadstate(int downloadstate);
	void setFileSize(long fileSize);
	void setIsupgrade(int isupgrade);
	void setLogoUrl(String logoUrl);
	void setMarketName(String marketName);
	void setPkname(String pkname);
	void setProgress(int progress);
	void setReqHeadLen(long reqHeadLen);
	void setSignatureSha1(String signatureSha1);
	void setSignatureType(int signatureType);
	void setStartPos(long startPos);
	void setVersionCode(long versionCode);
	void setVersionName(String versionName);
	void setmMarketAppId(int mMarketAppId);

}
