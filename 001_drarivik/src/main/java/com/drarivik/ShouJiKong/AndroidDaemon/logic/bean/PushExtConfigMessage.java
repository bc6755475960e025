/*
 * Holds push configuration flags and three PCA values, which PushExtMessage fills for action
 * 10302. Only keys that are present and non-null in the JSON replace the initial values below, so
 * an empty object reads as location upload on, GPRS push off and every PCA value 0.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

public class PushExtConfigMessage {
	/** 是否上传位置信息，默认为true */
	private boolean isUploadLocation = true;
	/** 是否开启GPRS时推送，默认为false */
	private boolean isGPRSStartPush = false;
	/** 单个应用推送的配置值 **/
	private int pushSingleAppPCA = 0;
	/** 超级应用升级的配置值 **/
	private int upgradeSuperAppPCA = 0;
	/** 应用列表升级的配置值 **/
	private int upgradeAppListPCA = 0;
	

	public boolean isUploadLocation() {
		return isUploadLocation;
	}
	public void setUploadLocation(boolean isUploadData) {
		this.isUploadLocation = isUploadData;
	}
	public boolean isGPRSStartPush() {
		return isGPRSStartPush;
	}
	public void setGPRSStartPush(boolean isGPRSStartPush) {
		this.isGPRSStartPush = isGPRSStartPush;
	}
	public int getPushSingleAppPCA() {
		return pushSingleAppPCA;
	}
	public void setPushSingleAppPCA( int value ) {
		pushSingleAppPCA = value;
	}
	public int getUpgradeSuperAppPCA() {
		return upgradeSuperAppPCA;
	}
	public void setUpgradeSuperAppPCA( int value ) {
		upgradeSuperAppPCA = value;
	}
	public int getUpgradeAppListPCA() {
		return upgradeAppListPCA;
	}
	public void setUpgradeAppListPCA( int value ) {
		upgradeAppListPCA = value;
	}
}
