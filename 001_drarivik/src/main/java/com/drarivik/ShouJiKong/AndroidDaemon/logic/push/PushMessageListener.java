package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

/**
 * What the poll thread tells the push service.
 */
public interface PushMessageListener {
	/**
	 * The poll's state: 1 once it runs, -1 when it gave up.
	 */
	void onConnectResult(int errorCode);

	/**
	 * One message taken from the server's answer.
	 */
	void onMessage(PushMessage message);
}
