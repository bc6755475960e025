/*
 * Sends KHttpData to a URL, reporting failure or success with server time.
 */
package com.drarivik.common.kinfoc;

interface IHttpPoster {
	public interface OnResultListener {
		void onFail(KHttpData httpData);
		void onSuccess(final long serveTime, KHttpData httpData);
	}
	
	void post(KHttpData data,String url, OnResultListener onResult);
}
