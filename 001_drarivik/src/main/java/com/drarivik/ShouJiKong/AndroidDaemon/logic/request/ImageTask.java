/*
 * Holds one image download for FaceManager. request stays null while the task waits and is set
 * once the task is sent, and id is the sequence number used to match results.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.CacheCallback;

import java.io.File;

/**
 * 图片下载任务
 */
final class ImageTask {

	final FaceManager owner;

	public int id;

	public String tag;

	public String key;

	public ImageCallback listener;

	public File targetFile;

	public CacheCallback callback;

	public ImageDownloadRequest request;

	private ImageTask(FaceManager owner) {
		this.owner = owner;

		this.id = 0;

		this.tag = null;

		this.key = "";

		this.listener = null;

		this.targetFile = null;

		this.callback = null;

		this.request = null;
	}

	ImageTask(FaceManager owner, byte unused) {
		this(owner);
	}
}
