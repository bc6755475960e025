package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

/**
 * Told on the UI thread how the market's own update downloads: status 1 with the percentage while
 * it runs, status 3 once it has ended, whether or not the file passed its check.
 */
public interface DownloadProgressListener
{
	void onStateChanged(int status, int progress);
}
