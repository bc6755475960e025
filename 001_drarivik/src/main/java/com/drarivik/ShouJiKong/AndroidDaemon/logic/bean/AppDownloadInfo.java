package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * Filled only by PushMessage.parseAppDownload through package access. Absent or null keys leave
 * numbers at 0 and strings null.
 */
public final class AppDownloadInfo {
    
    int appId;
    
    int catalogId;

    int size;
    
    String pkname;

    String downloadUrl;
    
    int marketAppId;
    
    long versionCode;
    
    short minsdkversion;
    
    String appName ;
    
    //签名信息，可能为空。
    String signatureSha1;
    
    //官方签名信息，可能为空
    String officialSigSha1;

    public AppDownloadInfo(){
        
    }
    public String getPkname() {
        return pkname;
    }
    public String getSignatureSha1() {
        return signatureSha1;
    }
    public long getVersionCode() {
        return versionCode;
    }
    public int getCatalogId() {
        return catalogId;
    }
    public int getAppId(){
        return appId;
    }
}
