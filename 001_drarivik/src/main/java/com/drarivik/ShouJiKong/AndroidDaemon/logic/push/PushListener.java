package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

/**
 * Receives the messages the push service passes on.
 */
public interface PushListener {
	/**
	 * A message for the push records.
	 */
	void onPushReceived(PushMessage message);

	/**
	 * A message (action 10301) that deletes push records.
	 */
	void onPushDeleted(PushMessage message);
}
