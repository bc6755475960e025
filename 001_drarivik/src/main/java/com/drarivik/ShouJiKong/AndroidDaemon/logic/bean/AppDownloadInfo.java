/*
 * Carries one app download order: numeric ids, size, package name, download URL, version code,
 * minimum SDK value, app name and two signature strings. Same-package code writes the
 * package-private fields directly, while the public setters reach the same fields from any
 * package.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * Filled by PushMessage.parseAppDownload through package access and by PushExtMessage through the
 * setters. Absent or null keys leave numbers at 0 and strings null.
 */
public final class AppDownloadInfo {
    
    int appId;
    
    int catalogId;

    int size;
    
    String pkname;

    String downloadUrl;
    
    int marketAppId;
    
    long versionCode;
    
    /**
     * Held as a short, so a value narrowed from an int above 32767 wraps; for example, 40000
     * arrives as -25536.
     */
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
    /**
     * setAppid and setCatalogid, spelled in lower case, write the fields that getAppId and
     * getCatalogId return.
     */
    public void setAppid(int appId) {
        this.appId = appId;
    }
    public void setCatalogid(int catalogId) {
        this.catalogId = catalogId;
    }
    public void setSize(int size) {
        this.size = size;
    }
    public void setPkname(String pkname) {
        this.pkname = pkname;
    }
    public void setSignatureSha1(String signatureSha1) {
        this.signatureSha1 = signatureSha1;
    }
    public void setOfficialSigSha1(String officialSigSha1) {
        this.officialSigSha1 = officialSigSha1;
    }
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }
    public void setMinsdkversion(short minsdkversion) {
        this.minsdkversion = minsdkversion;
    }
    public void setMarketAppId(int marketAppId) {
        this.marketAppId = marketAppId;
    }
    /**
     * Overwrites whatever name was stored, including one that PushMessage took from its fallback
     * argument.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }
    public String getAppName() {
        return appName;
    }
}
