/*
 * Describes one available upgrade: version code and name, package URL, crc string, upForce value,
 * retry count, and notification and popup texts. Only the five core fields plus popText survive a
 * trip through an Android Bundle: toBundle writes them, and the Bundle constructor reads them back
 * and sets popTextAlt to popText. The other texts and retryCount exist only in memory and are set
 * through setters.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import android.os.Bundle;

public final class UpgradeInfo {
    
    private int versionCode;
    private String versionName;
    private String apkUrl;
    private String crc;
    private int upForce;
    
    /**
     * retryCount and the text and flag fields below default to 0, null and false, and toBundle
     * writes none of them except popText, so a rebuilt object shows them at those defaults again.
     */
    private int retryCount = 0;
    private String notifyTitle = null;
    private String notifyContent = null;
    private String popText = null;
    private String popTitle = null;
    private String popButton = null;
    private String popTextAlt = null;
    private String popLabel = null;
    private String popDetail = null;
    private String popHint = null;
    private String popFooter = null;
    private boolean silent = false;

    public UpgradeInfo(){
    }
    
    /**
     * A null Bundle leaves every field at its default; Bundle's getInt and getString read missing
     * keys as 0 and null.
     */
    public UpgradeInfo(Bundle data){
        if(data != null){
            versionCode = data.getInt("versionCode");
            versionName = data.getString("versionName");
            apkUrl = data.getString("apkUrl");
            crc = data.getString("crc");
            upForce = data.getInt("upForce");
            // Read from the key bPopText, not popText, matching the key toBundle writes.
            popText = data.getString("bPopText");
            // popTextAlt is not stored in the Bundle; it is restored as a copy of popText, so
            // popText "x" with popTextAlt "y" comes back as "x" and "x".
            popTextAlt = popText;
        }
    }
    
    /**
     * Builds a new Bundle on each call. bPopText is written only when popText is non-null, and a
     * missing key reads back as null, the same value.
     */
    public final Bundle toBundle(){
        
        Bundle data = new Bundle();
        data.putInt("versionCode", versionCode);
        data.putString("versionName", versionName);
        data.putString("apkUrl", apkUrl);
        data.putString("crc", crc);
        data.putInt("upForce", upForce);
        if(popText != null){
            data.putString("bPopText", popText);
        }
        return data;
    }
    
    public final void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
    
    public final void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }
    
    public final void setUpForce(int upForce) {
        this.upForce = upForce;
    }
    
    public final void setVersionName(String versionName) {
        this.versionName = versionName;
    }
    
    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
    
    public final void setCrc(String crc) {
        this.crc = crc;
    }
    
    public final void setNotifyTitle(String notifyTitle) {
        this.notifyTitle = notifyTitle;
    }

    public final void setNotifyContent(String notifyContent) {
        this.notifyContent = notifyContent;
    }

    public final void setPopText(String popText) {
        this.popText = popText;
    }

    public final void setPopButton(String popButton) {
        this.popButton = popButton;
    }

    public final void setPopTextAlt(String popTextAlt) {
        this.popTextAlt = popTextAlt;
    }

    public final void setPopLabel(String popLabel) {
        this.popLabel = popLabel;
    }

    public final void setPopDetail(String popDetail) {
        this.popDetail = popDetail;
    }
    
    public final int getVersionCode() {
        return versionCode;
    }

    public final String getApkUrl() {
        return apkUrl;
    }
    
    public final int getUpForce() {
        return upForce;
    }
    
    public final String getVersionName() {
        return versionName;
    }
    
    public final int getRetryCount() {
        return retryCount;
    }

    public final String getCrc() {
        return crc;
    }

    public final String getNotifyTitle() {
        return notifyTitle;
    }

    public final String getNotifyContent() {
        return notifyContent;
    }

    public final String getPopButton() {
        return popButton;
    }

    public final String getPopTextAlt() {
        return popTextAlt;
    }

    public final void setPopHint(String hint) {
        popHint = hint;
    }

    public final String getPopHint() {
        return popHint;
    }

    public final void setPopFooter(String footer) {
        popFooter = footer;
    }

    public final String getPopFooter() {
        return popFooter;
    }
}
