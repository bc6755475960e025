/*
 * Mutable record of one app entry as described by IScanAppResult: identity, market listing text,
 * sizes, version, download and logo URLs, signature digests and patch details. Each accessor reads
 * or writes one field directly, with no checks or conversion, so values come back exactly as they
 * were set. Strings start null except officialSigSha1 and fromMD5, which start empty, and numbers
 * start at 0.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IScanAppResult;

public final class AppScanResult implements IScanAppResult {

    /**
     * 应用id.
     */
    private int appId;
    /**
     * 应用信息
     */
    private String name;

    private String marketName;

    private String lastUpdateTime;

    private String updateInfo;

    private String shortDescription;

    /**
     * Declared short to match the overridden getCatalog and setCatalog signatures; callers passing
     * an int must cast.
     */
    private short catalog;

    private int size;

    private String version;
    private long versionCode;
    private String logoUrl;
    private int downloadRank;
    private String downloadUrl;
    // 最小sdk版本
    private short minsdkversion;
    
    private String pkname;
    
    private String signatureSha1;
    
    /**
     * Starts as an empty string rather than null, so getOfficialSigSha1 returns "" until it is
     * set; passing null to the setter does make it null.
     */
    private String officialSigSha1 = "";
    
    private int marketAppId;

    /**
     * 应用增量包信息
     */
    private String fromMD5 = "";

    /**
     * patchSize, oldSize and maxPatchSize start at 0 and patchLoadUrl starts at null, while
     * fromMD5 starts empty, so an entry with no patch data reports zero sizes and an empty source
     * digest.
     */
    private int patchSize;

    private int oldSize;

    private int maxPatchSize;

    private String patchLoadUrl;

    /**
     * 安装包路径状态
     */
    private int pathStatus;
    
    @Override
    public short getCatalog() {
        return catalog;
    }

    @Override
    public int getDownloadRank() {
        return downloadRank;
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String getFromMD5() {
        return fromMD5;
    }

    /**
     * The interface calls this value the id; getId and setId read and write appId.
     */
    @Override
    public int getId() {
        return appId;
    }

    @Override
    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    @Override
    public String getLogoUrl() {
        return logoUrl;
    }

    @Override
    public String getMarketName() {
        return marketName;
    }

    @Override
    public int getMaxPatchSize() {
        return maxPatchSize;
    }

    @Override
    public short getMinsdkversion() {
        return minsdkversion;
    }

    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public String getOfficialSigSha1() {
        return officialSigSha1;
    }

    @Override
    public int getOldSize() {
        return oldSize;
    }

    @Override
    public String getPatchLoadUrl() {
        return patchLoadUrl;
    }

    @Override
    public int getPatchSize() {
        return patchSize;
    }

    @Override
    public int getPathStatus() {
        return pathStatus;
    }

    @Override
    public String getPkname() {
        return pkname;
    }

    @Override
    public String getShortDescription() {
        return shortDescription;
    }

    @Override
    public String getSignatureSha1() {
        return signatureSha1;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public String getUpdateInfo() {
        return updateInfo;
    }

    @Override
    public String getVersion() {
        return version;
    }

    /**
     * versionCode is a long, unlike the int sizes and the short catalog and minsdkversion, so
     * values above Integer.MAX_VALUE are kept intact.
     */
    @Override
    public long getVersionCode() {
        return versionCode;
    }

    /**
     * The m in getmMarketAppId and setmMarketAppId is part of the overridden names, so renaming
     * them here alone breaks the override; both use marketAppId.
     */
    @Override
    public int getmMarketAppId() {
        return marketAppId;
    }

    @Override
    public void setCatalog(short mCatalog) {
        this.catalog = mCatalog;
    }

    @Override
    public void setDownloadRank(int mDownloadRank) {
        this.downloadRank = mDownloadRank;
    }
    
    @Override
    public void setDownloadUrl(String mDownloadUrl) {
        this.downloadUrl = mDownloadUrl;
    }

    /**
     * Accepts null, which replaces the empty-string default, so getFromMD5 then returns null.
     */
    @Override
    public void setFromMD5(String mFromMD5) {
        this.fromMD5 = mFromMD5;
    }

    @Override
    public void setId(int mId) {
        this.appId = mId;
    }

    @Override
    public void setLastUpdateTime(String mLastUpdateTime) {
        this.lastUpdateTime = mLastUpdateTime;
    }

    @Override
    public void setLogoUrl(String mLogoUrl) {
        this.logoUrl = mLogoUrl;
    }

    @Override
    public void setMarketName(String mMarketName) {
        this.marketName = mMarketName;
    }

    @Override
    public void setMaxPatchSize(int mMaxPatchSize) {
        this.maxPatchSize = mMaxPatchSize;
    }

    /**
     * Takes a short, so an int must be narrowed first, and values above 32767 wrap.
     */
    @Override
    public void setMinsdkversion(short mMinsdkversion) {
        this.minsdkversion = mMinsdkversion;
    }

    @Override
    public void setName(String mName) {
        this.name = mName;
    }

    @Override
    public void setOfficialSigSha1(String officialSigSha1){
        this.officialSigSha1 = officialSigSha1;
    }
    
    @Override
    public void setOldSize(int mOldSize) {
        this.oldSize = mOldSize;
    }

    @Override
    public void setPatchLoadUrl(String mPatchLoadUrl) {
        this.patchLoadUrl = mPatchLoadUrl;
    }

    @Override
    public void setPatchSize(int mPatchSize) {
        this.patchSize = mPatchSize;
    }

    /**
     * Stores any int as given; this class defines no status values of its own.
     */
    @Override
    public void setPathStatus(int mPathStatus) {
        this.pathStatus = mPathStatus;
    }

    /**
     * The package name and signature setters accept null and store it unchanged.
     */
    @Override
    public void setPkname(String pkname) {
        this.pkname = pkname;
    }

    @Override
    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    @Override
    public void setSignatureSha1(String signatureSha1) {
        this.signatureSha1 = signatureSha1;
    }

    @Override
    public void setSize(int mSize) {
        this.size = mSize;
    }

    @Override
    public void setUpdateInfo(String mUpdateInfo) {
        this.updateInfo = mUpdateInfo;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public void setmMarketAppId(int marketAppId) {
        this.marketAppId = marketAppId;
    }
}
