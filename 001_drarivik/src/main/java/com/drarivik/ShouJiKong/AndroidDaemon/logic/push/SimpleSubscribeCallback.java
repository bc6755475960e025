package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

/**
 * 推送订阅异步回调接口
 */
public interface SimpleSubscribeCallback {
	/**
	 * 当连接状态发生改变时
	 * 
	 * @param iEventType
	 *            连接状态
	 */
	public void onConnectionState(int iEventType);

	/**
	 * 当收到推送消息时
	 * 
	 * @param data
	 *            推送消息
	 */
	public void onPublishArrived(PushMessage data, boolean shakeIt);

}
