package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;

/**
 * Receives FileDownloader's results on the UI thread, keyed by the downloaded URL. The response's
 * data is Boolean.TRUE once the file has been written.
 */
public interface FileDownloadListener {

	void onResult(String url, Response response);

	void onStateChange(int state, String url, long current, long total);
}
