/*
 * Holds one app's listing, download and upgrade data for the IAppUpgradeBean interface, as a
 * BaseQueue element. Sizes are kept in bytes and progress as a percent. getSize, getPatchSize2,
 * getCurSize, getPatchCurSize and getNeedDownloadSize turn these into megabytes rounded to one
 * decimal, and signatureType chooses between the full file and the patch. copy and clone build a
 * new instance field by field. PushRecordListBean extends this class and overrides its sort-time
 * accessors.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.file.BaseQueue;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppUpgradeBean;

public class ListAppBean extends BaseQueue implements IAppUpgradeBean
{
	private int marketAppId;
	private String appName;
	private int appId;

	private String logoUrl;		
	private String logoThUrls;	
	private byte[] logoBytes; 
	private String downloadUrl;
	private String version;
	private String newversion;
	private long   newversioncode;
	/**
	 * Byte counts: fileSize is the full package and patchSize the patch. The size getters divide
	 * each by 1024 twice to report megabytes.
	 */
	private long   fileSize, patchSize,oldSize;
	private int   downloadRankInt;

	/**
	 * Several string fields (patchLoadUrl, soureApkUrl, pkName, the signatures, md5, marketname)
	 * start as empty strings rather than null.
	 */
	private String patchLoadUrl = "";
	private String soureApkUrl = "";
	
	private String firstLetter;
	private String description;
	private String pkName = "";
	private long     versioncode;
	private String   lastUpdateTime;
	private String   signatureSha1 = "";
	private String   signatureMd5 = "";
	private String   officialSigSha1;

	private String   adActionTypes;
	private String adPopupTypes;

	private String   md5 ="";
	private int      totalNum = 0;
	/**
	 * Starts at -2. PushRecordBean.toListBean sets -2 for app-type pushes and 9 for every other
	 * record.
	 */
	private int      downLoadType = -2;
	/**
	 * A value of 4 makes getNeedDownloadSize count the remaining patch bytes instead of the full
	 * file. -1 is the initial value.
	 */
	private int      signatureType = -1;
	/**
	 * Download progress as a percent: the size getters divide it by 100 and treat exactly 100 as
	 * finished.
	 */
	private int      tempprogressdata = 0;
	private boolean  upgradeListbean = false;
	private boolean  isSysApp = false;
	private int      appUsedRank = 0;
	private int action = -1;
	private int catalog = -1;
	private String marketname = "";
	private int union = 0;
	private String tab1 = null;
	private String path= null;
	private boolean selected = false;
	private long downloadTime = 0L;

	private int position = -1;
	/**
	 * A non-null tagName is what makes isTag return true.
	 */
	private CharSequence tagName = null;
	private String subCatalogName;
	private int searchResult = -1;
	
	private boolean	needlistAppChecked = true;
	private boolean atuoUninstalling = false;
	private int	   virusKind;

	private String appKindId;
	private String appMark;
	private String appMarkName;

	private short mMinsdkVersion;
    
    /**
     * Is 0 until activate sets it to 1. It is public, so it can also change without these methods.
     */
    public int state;
    /**
     * Stays -1 until setSortTime is called. PushRecordListBean also writes this field when its own
     * sort time is set.
     */
    public long sortTime = -1L;
    
    
    
    public final int getState() {
        return state;
    }

    /**
     * Moves state from 0 to 1. Nothing in this class sets it back.
     */
    public final void activate() {
        state = 1;
    }
    
    public long getSortTime() {
        return sortTime;
    }

    public void setSortTime(long tm) {
        sortTime = tm;
    }
    

	/**
	 * Builds a new ListAppBean and assigns a chosen set of fields. Fields that are not assigned
	 * keep their initial values in the copy: tempprogressdata is 0, state is 0, sortTime is -1,
	 * and tagName, logoBytes, downloadSuccessTime and mMinsdkVersion are unset. Reference fields
	 * such as strings are shared with the source. Because it always constructs a ListAppBean,
	 * copying a PushRecordListBean yields a plain ListAppBean without the push fields.
	 */
	public final ListAppBean copy()
	{
		ListAppBean item = new ListAppBean();
		item.appId = appId;
		item.appName = appName;
		item.oldSize = oldSize;
		item.fileSize = fileSize;
		item.patchSize = patchSize;
		item.patchLoadUrl = patchLoadUrl;
		item.pkName = pkName;
		item.signatureSha1 = signatureSha1;
		item.officialSigSha1 = officialSigSha1;
		item.version = version;
		item.newversion = newversion;
		item.versioncode = versioncode;
		item.newversioncode = newversioncode;
		item.lastUpdateTime = lastUpdateTime;
		item.downloadUrl = downloadUrl;
		item.logoUrl = logoUrl;
		item.downLoadType = downLoadType;
		item.upgradeListbean = upgradeListbean;
		item.catalog = catalog;
		item.marketAppId = marketAppId;
		item.signatureType = signatureType;
		item.lastUpdateTime = lastUpdateTime;
		item.action = action;
		item.union = union;
		item.catalog = catalog;
		item.marketname = marketname;
		item.downloadRankInt = downloadRankInt;
		item.tab1 = tab1;
		item.path = path;
		item.downloadTime = downloadTime;
		item.updateInfo = updateInfo;
		item.position = position;
		item.isSysApp = isSysApp;
		item.md5 = md5;
		item.appUsedRank = appUsedRank;
		item.description = description;
		item.signatureMd5 = signatureMd5;

		return item;
	}
	
	/**
	 * Delegates to copy, so Object.clone is never called and the result has the same fields set as
	 * copy gives.
	 */
	@Override
	public Object clone()
	{
		return this.copy();
	}

	/**
	 * Declared after the methods but still initialised before any constructor body runs. copy does
	 * not carry downloadSuccessTime over.
	 */
	private long   downloadSuccessTime;
	/**
	 * Starts as an empty string and is carried over by copy.
	 */
	private String updateInfo= "";



	@Override
	public int getAction()
	{
		return action;
	}

	@Override
	public String getAdActionTypes()
	{

		return adActionTypes;
	}
	@Override
	public String getAdPopupTypes()
	{

		return adPopupTypes;
	}
	@Override
	public int getAppUsedRank()
	{
		return appUsedRank;
	}
	@Override
	public int getCatalog()
	{
		return catalog;
	}
	/**
	 * Megabytes downloaded so far, from fileSize bytes and tempprogressdata percent, rounded to
	 * one decimal by scaling by 10, rounding and dividing back. Example: 10,485,760 bytes at 37
	 * percent gives 10485760*37/1048576/100 = 3.7. At exactly 100 it returns getSize() so the
	 * figure matches the reported total. While size or progress is zero or negative it returns 0.
	 */
	@Override
	public double getCurSize()
	{
		double d = 0;

		if(fileSize > 0 && tempprogressdata > 0){
			d = Math.round((double) fileSize*getTempprogressdata()/1024.0/1024.0/100 * 10) / 10.0;
		}
		if(fileSize > 0 && tempprogressdata == 100){
			d = getSize();
		}
		return d;
	}
	@Override
	public String getDescription() {
		return description;
	}
	@Override
	public int getDownLoadType() {
		return downLoadType;
	}

	/**
	 * Always returns null. The numeric rank is available from getDownloadRankInt.
	 */
	@Override
	public String getDownloadRank() {
		return null;
	}
	@Override
	public int getDownloadRankInt() {
		return downloadRankInt;
	}
	@Override
	public long getDownloadSuccessTime() {
		return this.downloadSuccessTime;
	}
	@Override
	public long getDownloadTime()
	{
		return downloadTime;
	}
	@Override
	public String getDownloadUrl() {
		return downloadUrl;
	}
	@Override
	public String getFirstLetter() {
		return firstLetter;
	}
	@Override
	public int getId() {
		return appId;
	}
	@Override
	public boolean getIsSysApp()
	{
		return isSysApp;
	}
	@Override
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}
	@Override
	public byte[] getLogoBytes(){return logoBytes;}
	@Override
	public String getLogoThUrls() {
		return logoThUrls;
	}
	@Override
	public String getLogoUrl() {
		return logoUrl;
	}
	@Override
	public String getMD5(){return md5;}
	@Override
	public String getMarketname()
	{
		return marketname;
	}
	@Override
	public String getName() {
		return appName;
	}
	/**
	 * Megabytes still to fetch: the remaining percent (100 minus tempprogressdata) of patchSize
	 * when signatureType is 4, otherwise of fileSize, rounded to one decimal. The byte count times
	 * the percent is computed as a long before dividing by 100.0. Example: 20,971,520 bytes at 25
	 * percent gives 20971520*75/100/1048576 = 15.0. There is no 0.1 floor here, so full progress
	 * yields 0.0.
	 */
	@Override
	public double getNeedDownloadSize() {
		double d = signatureType == 4 ? (patchSize * (100 - tempprogressdata) /100.0/1024.0/1024.0) : (fileSize * (100 - tempprogressdata) /100.0/1024.0/1024.0);
		return Math.round(d * 10) / 10.0;
	}
	@Override
	public String getNewversion() {
		return newversion;
	}
	@Override
	public long getNewversioncode() {
		return newversioncode;
	}
	@Override
	public String getOfficialSigSha1() {
		return officialSigSha1;
	}
	@Override
	public long getOldSize() {
		return oldSize;
	}
	
	/**
	 * Same calculation as getCurSize, applied to patchSize. At 100 percent it defers to
	 * getPatchSize2, so the value carries that method's 0.1 floor.
	 */
	@Override
	public double getPatchCurSize()
	{
		double d = 0;

		if(patchSize > 0 && tempprogressdata > 0){
			d = Math.round((double) patchSize*getTempprogressdata()/1024.0/1024.0/100 * 10) / 10.0;
		}
		if(patchSize > 0 && tempprogressdata == 100){
			d = getPatchSize2();
		}
		return d;
	}
	@Override
	public String getPatchLoadUrl() {
		return patchLoadUrl;
	}
	@Override
	public long getPatchSize() {
		return patchSize;
	}
	
	/**
	 * Patch size in megabytes rounded to one decimal, e.g. 3,670,016 bytes gives 3.5. A zero or
	 * negative patchSize skips the division and falls through to the floor.
	 */
	@Override
	public double getPatchSize2() {
		double d = 0;
		if(patchSize > 0){
			d = Math.round(patchSize/1024.0/1024.0 * 10) / 10.0;
		}
		// never report less than 0.1 MB
		if(d <= 0){
    		d = 0.1;
		}
		return d;
	}
	
	@Override
	public String getPath() {
		return path;
	}
	@Override
	public String getPkname() {
		return pkName;
	}
	@Override
	public int getPosition()
	{
		return position;
	}
	@Override
	public int getSearchResult()
	{
		return searchResult;
	}
	@Override
	public String getSignatureMd5() {
		return signatureMd5;
	}
	@Override
	public String getSignatureSha1() {
		return signatureSha1;
	}
	@Override
	public int getSignatureType() {
		return signatureType;
	}
	/**
	 * Full file size in megabytes rounded to one decimal. Example: 1,500,000 bytes is about 1.43
	 * MB, which is scaled to 14.3, rounded to 14 and returned as 1.4.
	 */
	@Override
	public double getSize() {
    	double d = 0;
    	if(fileSize > 0){
    		d = Math.round(fileSize/1024.0/1024.0 * 10) / 10.0;
    	}
    	// never report less than 0.1 MB
    	if(d <= 0){
    		d = 0.1;
    	}
    	return d;
	}
	/**
	 * Returns the raw byte count behind getSize, without rounding.
	 */
	@Override
	public long getSizeInt() {
    	return fileSize;
	}
	@Override
	public String getSoureApkUrl() {
		return soureApkUrl;
	}
	@Override
	public String getSubCatalogName()
	{
		return subCatalogName;
	}
	
	@Override
	public String getTab1()
	{
		return tab1;
	}
	@Override
	public CharSequence getTagName()
	{
		return tagName;
	}
	@Override
	public int getTempprogressdata() {
		return tempprogressdata;
	}
	@Override
	public int getTotalNum()
	{
		return totalNum;
	}
	@Override
	public int getUnion()
	{
		return this.union;
	}
	@Override
	public String getUpdateInfo()
	{
		return updateInfo;
	}
	@Override
	public String getVersion() {
		return version;
	}
	@Override
	public long getVersioncode() {
		return versioncode;
	}
	@Override
	public int getVirusKind() {
		return virusKind;
	}
	@Override
	public String getmAppKindId()
	{
		return appKindId;
	}
	@Override
	public String getmAppMark()
	{
		return appMark;
	}
	@Override 
	public String getmAppMarkName()
	{
		return appMarkName;
	}
	@Override
	public int getmMarketAppId()
	{
		return marketAppId;
	}
	@Override
	public short getmMinsdkVersion()
	{
		return mMinsdkVersion;
	}
	@Override
	public boolean isAtuoUninstalling()
	{
		return atuoUninstalling;
	}
	@Override
	public boolean isNeedlist_app_checked()
	{
		return needlistAppChecked;
	}
	@Override
	public boolean isTag()
	{
		return tagName != null;
	}
	@Override
	public boolean isUpgradeListbean()
	{
		return upgradeListbean;
	}
	@Override
	public void setAction(int n)
	{
		action = n;
	}

	@Override
	public void setAdActionTypes(String values)
	{
		adActionTypes=values;
	}
	@Override
	public void setAdPopupTypes(String values)
	{
		adPopupTypes = values;
	}
	@Override
	public void setAppUsedRank(int n)
	{
		appUsedRank = n;
	}

	@Override
	public void setCatalog(int n)
	{
		catalog = n;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public void setDownLoadType(int downLoadType) {
		this.downLoadType = downLoadType;
	}

	@Override
	public void setDownloadRankInt(int downloadRank) {
		this.downloadRankInt = downloadRank;
	}

	@Override
	public void setDownloadSuccessTime(long timu)
	{
		this.downloadSuccessTime=timu;
	}
	@Override
	public void setDownloadTime(long tiem)
	{
		downloadTime = tiem;
	}
	@Override
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	@Override
	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}
	@Override
	public void setId(int id) {
		this.appId = id;
	}
	@Override
	public void setIsAtuoUninstalling(boolean flag)
	{
		this.atuoUninstalling = flag;
	}
	@Override
	public void setIsSysApp(boolean flag)
	{
		isSysApp=flag;
	}
	@Override
	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	@Override
	public void setLogoBytes(byte[] logoBytes){
		this.logoBytes = logoBytes;
	}
	@Override
	public void setLogoThUrls(String logoTh) {
		this.logoThUrls = logoTh;
	}
	@Override
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	@Override
	public void setMD5(String md5){
		this.md5 = md5;
	}
	@Override
	public void setMarketname(String name)
	{
		marketname = name;
	}
	@Override
	public void setName(String appName) {
		this.appName = appName;
	}

	@Override
	public void setNeedlist_app_checked(boolean flag)
	{
		this.needlistAppChecked = flag;
	}

	@Override
	public void setNewversion(String newversion) {
		this.newversion = newversion;
	}
	
	@Override
	public void setNewversioncode(long code) {
		this.newversioncode = code;
	}

	@Override
	public void setOfficialSigSha1(String officialSigSha1) {
		this.officialSigSha1 = officialSigSha1;
	}

	@Override
	public void setOldSize(long oldSize) {
		this.oldSize = oldSize;
	}
	@Override
	public void setPatchLoadUrl(String patchLoadUrl) {
		this.patchLoadUrl = patchLoadUrl;
	}
	@Override
	public void setPatchSize(long patchSize) {
		this.patchSize = patchSize;
	}
	@Override
	public void setPath(String path){this.path = path;}
	@Override
	public void setPkname(String pkName) {
		this.pkName = pkName;
	}
	@Override
	public void setPosition(int position)
	{
		this.position = position;
	}
	@Override
	public void setSearchResult(int searchresult)
	{
		this.searchResult = searchresult;
	}
	@Override
	public void setSignatureMd5(String m){
		signatureMd5 = m;}

	@Override
	public void setSignatureSha1(String signatureSha1) {
		this.signatureSha1 = signatureSha1;
	}
	@Override
	public void setSignatureType(int n) {
		this.signatureType = n;
	}
	/**
	 * Takes bytes. All of the megabyte getters derive their results from this value.
	 */
	@Override
	public void setSize(long fileSize) {
		this.fileSize = fileSize;
	}
	@Override
	public void setSoureApkUrl(String url){
		this.soureApkUrl = url;
	}
	@Override
	public void setSubCatalogName(String name)
	{
		subCatalogName = name;
	}
	@Override
	public void setTab1(String tab1)
	{
		this.tab1 = tab1;
	}
	@Override
	public void setTagName(CharSequence cs)
	{
		tagName = cs;
	}
	/**
	 * Stored as given. The size getters read it as a percent from 0 to 100.
	 */
	@Override
	public void setTempprogressdata(int progress) {
		this.tempprogressdata = progress;

	}
	@Override
	public void setTotalNum(int num)
	{
		totalNum = num;
	}
	@Override
	public	void setUnion(int a)
	{
		this.union = a;
	}
	@Override
	public void setUpdateInfo(String info)
	{
		updateInfo = info;
	}
	@Override
	public void setUpgradeListbean(boolean flag)
	{
		upgradeListbean = flag;
	}
	@Override
	public void setVersion(String version) {
		this.version = version;
	}
	/**
	 * Both setVersioncode overloads write the same long field; this int form widens the value.
	 */
	@Override
	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}
	@Override
	public void setVersioncode(long code){
		this.versioncode = code;
	}
	@Override
	public void setVirusKind(int kind)
	{
		this.virusKind = kind;
	}
	@Override
	public void setmAppKindId(String kindId)
	{
		this.appKindId = kindId;
	}
	@Override
	public void setmAppMark(String appMark)
	{
		this.appMark = appMark ;
	}
	@Override
	public void setmAppMarkName(String name)
	{
		appMarkName = name;
	}
	@Override
	public void setmMarketAppId(int marketAppId)
	{
		this.marketAppId = marketAppId;
	}
	@Override
	public void setmMinsdkVersion(short targetVersion)
	{
		this.mMinsdkVersion = targetVersion;
	}
}
