package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade;

/**
 * APP升级数据库填充结束后的监听 用于执行所需要的业务逻辑
 *
 */
public interface IAppUpgradeCallback {
	
	/**
	 * 通知更新更新UI上的补丁信息的list
	 */
	public void notifyUpdateCurAppHashMap();
	
	/**
	 * 向服务器发数据成功与否的通知处理
	 * @param isSuc true 成功；false 失败
	 */
	public void notifyCollectResult(boolean isSuc);
	
	/**
	 * 通知更新从服务器返回的补丁信息的List的UI changes
	 */
	public void updateNumFromGetUpgradeChange(int num);
	
	/**
	 * 保存推送消息
	 * @param pushInfoId 服务器对应的id 
	 * @param pushInfoUrl
	 * @param isNetState  true WIFI；false 2G/3G
	 */
	public void savePushInfo(int pushInfoId,String pushInfoUrl,boolean isNetState);

}
