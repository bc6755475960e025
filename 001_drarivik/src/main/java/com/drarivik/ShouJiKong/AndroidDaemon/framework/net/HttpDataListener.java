package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

/**
 * These are state codes for onStateChange, covering the request from start through sending and
 * receiving to finish.
 */
public interface HttpDataListener {
	public static final int STATE_START = 0;
	public static final int STATE_SEND_IN_PROGRESS = 1;
	public static final int STATE_RECV_IN_PROGRESS = 2;
	public static final int STATE_FINISH = 3;

	/**
	 * 返回请求状态
	 * 
	 * @param handleCallId
	 * @param result
	 */
	public void onResult(int handleCallId, Response result);

	/**
	 * 下载监听函数
	 * 
	 * @param handleCallId
	 * @param state
	 * @param datasize
	 * @param totalSize
	 */
	public void onStateChange(int handleCallId, int state, long datasize,
			long totalSize);
}
