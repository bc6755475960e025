package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload;

/**
 *  定义处理界面更新事件的常用方法
 */
public interface IUiHandleCallback {

	/**
	 * 在handler中延迟执行
	 * @param oRun 要执行的Runnable
	 * @param nDelayMillis 延迟多长时间执行
	 */
	public void postRunnableDelayedToHandler(Runnable oRun, long nDelayMillis);
}
