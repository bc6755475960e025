/*
 * Parses one push payload into the bean that matches its numeric message type. The constructor
 * reads the JSON once, takes logoUrl for every type, then runs a single branch: 10000-10100 gives
 * a DataRequest, 10101-10200 a PageInfo, 10201-10300 and 10303 an AppDownloadInfo, 10301 an
 * UninstallInfo and 10302 a PushSettings. Callers read the results through the getters, which
 * return null for each bean the type did not build.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushMessage {

    private String logoUrl;
    
    private DataRequest dataRequest = null;
    
    private UninstallInfo uninstallInfo = null;
    
    private AppDownloadInfo appDownload = null;
    
    private PageInfo pageInfo = null;
    
    private PushSettings pushSettings = null;
    
    private PlaceholderBean placeholder = null;
    
    /**
     * Any other messageType, such as 10304 or 9999, builds no bean, so only logoUrl can be set
     * afterwards.
     */
    public PushMessage(int messageType, String jsonMessage, String appName){
        // A JSONException from malformed text or a mistyped value stops parsing at that point;
        // beans already assigned stay assigned, holding only the fields set before the failure.
        try {
            JSONObject object = new JSONObject(jsonMessage);
            
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leaves the field unset instead of throwing.
            if(!object.isNull("logoUrl")){
                logoUrl = object.getString("logoUrl");
            }
            
            //10000-10100 数据请求
            if(10000 <= messageType && messageType <= 10100){
                dataRequest = new DataRequest();
                if(!object.isNull("dataPath")){
                    dataRequest.dataPath = object.getString("dataPath");
                }
                if(!object.isNull("parameters")){
                    dataRequest.parameters = object.getString("parameters");
                }
            }
            //应用下载
            else if(10201 <= messageType && messageType <= 10300){
                parseAppDownload(appName, object);
            }
            //网页地址
            else if(10101 <= messageType && messageType <= 10200){
                // The ranges are disjoint, so testing 10201-10300 before 10101-10200 does not
                // change the outcome; for example, 10150 still reaches this branch.
                pageInfo = new PageInfo();
                if(!object.isNull("pageUrl")){
                    pageInfo.pageUrl = object.getString("pageUrl");
                }
            }
            //卸载软件
            else if(messageType == 10301){
                uninstallInfo = new UninstallInfo();
                if(!object.isNull("delAction")){
                    // getInt throws on a non-numeric delAction; the outer catch logs it and
                    // delTitle stays null.
                    uninstallInfo.delAction = object.getInt("delAction");
                }
                if(!object.isNull("delTitle")){
                    uninstallInfo.delTitle = object.getString("delTitle");
                }
            }
            //push设置
            else if(messageType == 10302){
                // Starts from the PushSettings defaults; only keys that are present and non-null
                // override them.
                pushSettings = new PushSettings();
                if(!object.isNull("isUploadLocation")){
                    pushSettings.setUploadLocation(object.getBoolean("isUploadLocation"));
                }
                if(!object.isNull("isGPRSStartPush")){
                    pushSettings.setGprsStartPush(object.getBoolean("isGPRSStartPush"));
                }
                if(!object.isNull("pushSingleAppPCA")){
                    pushSettings.setPushSingleAppPCA(object.getInt("pushSingleAppPCA"));
                }
                if(!object.isNull("upgradeSuperAppPCA")){
                    pushSettings.setUpgradeSuperAppPCA(object.getInt("upgradeSuperAppPCA"));
                }
                if(!object.isNull("upgradeAppListPCA")){
                    pushSettings.setUpgradeAppListPCA(object.getInt("upgradeAppListPCA"));
                }
            }
            //应用下载
            else if(messageType == 10303){
                // Type 10303 is parsed exactly like the 10201-10300 range.
                parseAppDownload(appName, object);
            }
        } catch (JSONException e) {
            // The error is only logged and the object is still constructed, so callers must
            // null-check each getter.
            Logger.error("PushMessage", e);
        }
    }

    /**
     * Replaces appDownload with a fresh bean and copies each present key into its package-private
     * fields; a mistyped value throws to the constructor's catch, leaving the later fields at 0 or
     * null.
     */
    private void parseAppDownload(String appName, JSONObject object) throws JSONException {
        appDownload = new AppDownloadInfo();
        if(!object.isNull("appId")){
            appDownload.appId = object.getInt("appId");
        }
        if(!object.isNull("catalogId")){
            appDownload.catalogId = object.getInt("catalogId");
        }
        if(!object.isNull("size")){
            appDownload.size = object.getInt("size");
        }
        if(!object.isNull("pkname")){
            appDownload.pkname = object.getString("pkname");
        }
        if(!object.isNull("signatureSha1")){
            appDownload.signatureSha1 = object.getString("signatureSha1");
        }
        if(!object.isNull("officialSigSha1")){
            appDownload.officialSigSha1 = object.getString("officialSigSha1");
        }
        if(!object.isNull("downloadUrl")){
            appDownload.downloadUrl = object.getString("downloadUrl");
        }
        if(!object.isNull("versionCode")){
            appDownload.versionCode = object.getLong("versionCode");
        }
        if(!object.isNull("minsdkversion")){
            // Narrowed to short after reading an int, so values above 32767 wrap; for example,
            // 40000 becomes -25536.
            appDownload.minsdkversion = (short) object.getInt("minsdkversion");
        }
        if(!object.isNull("marketAppId")){
            appDownload.marketAppId = object.getInt("marketAppId");
        }
        // The payload's appName wins; otherwise the constructor's appName argument is used, which
        // may itself be null.
        if(!object.isNull("appName")){
            appDownload.appName = object.getString("appName");
        }
        else{
            appDownload.appName = appName;
        }
    }
    
    public String getLogoUrl(){
        return logoUrl;
    }
    
    public DataRequest getDataRequest(){
        return dataRequest;
    }
    
    public UninstallInfo getUninstallInfo(){
        return uninstallInfo;
    }
    
    public AppDownloadInfo getAppDownload(){
        return appDownload;
    }
    
    public PageInfo getPageInfo(){
        return pageInfo;
    }
    
    public PushSettings getPushSettings(){
        return pushSettings;
    }
    
    public PlaceholderBean getPlaceholder(){
        return placeholder;
    }
}
