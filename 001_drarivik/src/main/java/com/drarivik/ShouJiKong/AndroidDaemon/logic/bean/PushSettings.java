/*
 * Holds push configuration flags and three integer settings, which PushMessage fills for type
 * 10302.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * The defaults matter: upload location starts true and GPRS start starts false. PushMessage only
 * overwrites a setting whose key is present, so a message carrying an empty object yields exactly
 * these defaults.
 */
public final class PushSettings {

    //是否上传地址坐标
    private boolean uploadLocation = true;
    //是否GPRS下启动推送
    private boolean gprsStartPush = false;
    /**
     * The three integer settings start at 0 and, like the two flags, keep their defaults when
     * PushMessage finds the matching JSON key absent or null.
     */
    private int upgradeSuperAppPCA = 0;
    private int upgradeAppListPCA = 0;
    private int pushSingleAppPCA = 0;
    
    public PushSettings(){
        
    }

    public final void setUploadLocation(boolean uploadLocation) {
        this.uploadLocation = uploadLocation;
    }

    public final void setGprsStartPush(boolean gprsStartPush) {
        this.gprsStartPush = gprsStartPush;
    }

    public final void setUpgradeSuperAppPCA(int upgradeSuperAppPCA) {
        this.upgradeSuperAppPCA = upgradeSuperAppPCA;
    }

    public final void setUpgradeAppListPCA(int upgradeAppListPCA) {
        this.upgradeAppListPCA = upgradeAppListPCA;
    }

    public final void setPushSingleAppPCA(int pushSingleAppPCA) {
        this.pushSingleAppPCA = pushSingleAppPCA;
    }

    public final boolean getUploadLocation() {
        return uploadLocation;
    }
    
    public final boolean getGprsStartPush() {
        return gprsStartPush;
    }
    
    public final int getUpgradeSuperAppPCA() {
        return upgradeSuperAppPCA;
    }
    
    public final int getUpgradeAppListPCA() {
        return upgradeAppListPCA;
    }
    
    public final int getPushSingleAppPCA() {
        return pushSingleAppPCA;
    }
}
