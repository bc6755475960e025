/*
 * Performs one HTTP GET for raw bytes and, on success, saves them to a file through FileCache.
 * FaceManager configures it with setUrl, setTargetFile and setCallback before calling send2.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpTask;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Request.ContentType;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Request.RequestMethod;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.CacheCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.FileCache;

import java.io.File;

/**
 * HttpTask for downloading an image into a local file.
 */
public final class ImageDownloadRequest extends HttpTask {

	private String url;

	private File targetFile;

	private CacheCallback callback;

	public ImageDownloadRequest() {
		this.url = null;

		this.targetFile = null;

		this.callback = null;
	}

	@Override
	public Object handleResult(Response response, boolean sucess) {
		// Bytes are written only on success with a target file set. A null body or a missing file
		// leaves nothing on disk.
		if (sucess && (targetFile != null)) {
			byte[] content = response.getContentBytes();
			if (content != null) {
				FileCache.getInstance().saveFile(targetFile.getPath(), content);
			}
		}
		// The CacheCallback is returned as the result object whether or not the download
		// succeeded.
		return callback;
	}

	public void setCallback(CacheCallback callback) {
		this.callback = callback;
	}

	public void setTargetFile(File targetFile) {
		this.targetFile = targetFile;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getTag() {
		return null;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public RequestMethod getMethod() {
		return RequestMethod.GET;
	}

	@Override
	public ContentType getContentType() {
		return ContentType.STREAM;
	}

	/**
	 * Parsing is skipped, so the body reaches handleResult as bytes.
	 */
	@Override
	public boolean shouldSkipParse() {
		return true;
	}

	@Override
	public int getConnectTimeout() {
		// Allows 30 s to connect and 60 s to read, with no retry.
		return 30 * 1000;
	}

	@Override
	public int getReadTimeout() {
		return 60 * 1000;
	}

	@Override
	public boolean isRetryable() {
		return false;
	}

	@Override
	public boolean isLogEnabled() {
		return false;
	}

}
