/*
 * A per-app progress callback that carries the app's id and a percentage.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

/**
 * Told by AppDownloadManager how far the download of one app has got.
 */
public interface DownloadProgressListener
{
	void onProgress(int appId, int percent);
}
