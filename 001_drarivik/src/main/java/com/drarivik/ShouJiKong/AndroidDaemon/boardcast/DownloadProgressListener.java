package com.drarivik.ShouJiKong.AndroidDaemon.boardcast;

/**
 * Callback receiving one download's progress, package name, software id and status.
 */
public interface DownloadProgressListener {
	   void onDownloadProgress(int progress,String pkgName,int soft_id,int download_status);
}
