/*
 * Receives a request's final Response and its state changes, keyed by the requestId given at send
 * time.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

public abstract interface ResponseListener {

	public abstract void onResult(int requestId, Response response);

	public abstract void onStateChange(int state, int requestId,
			long current, long total);
}
