package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpTask;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Request.ContentType;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Request.RequestMethod;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads a file, such as a component jar, to a local path.
 */
public final class FileDownloader {

	private static FileDownloader instance = null;

	public synchronized static FileDownloader getInstance() {
		if (instance == null) {
			instance = new FileDownloader();
		}
		return instance;
	}

	public void download(final FileDownloadListener listener, final String url, File target) {
		new FileRequest(url, target).send2(new ResponseListener() {
			@Override
			public void onResult(int requestId, Response response) {
				listener.onResult(url, response);
			}

			@Override
			public void onStateChange(int state, int requestId, long current, long total) {
				listener.onStateChange(state, url, current, total);
			}
		}, 0, null);
	}

	/**
	 * GETs the URL as raw bytes and writes them to the target file; the result is whether the file
	 * was written.
	 */
	private static final class FileRequest extends HttpTask {
		private final String url;
		private final File target;

		FileRequest(String url, File target) {
			this.url = url;
			this.target = target;
		}

		@Override
		public Object handleResult(Response response, boolean success) {
			byte[] content = response.getContentBytes();
			if (!success || content == null || content.length == 0) {
				return Boolean.FALSE;
			}
			FileOutputStream output = null;
			try {
				target.getParentFile().mkdirs();
				output = new FileOutputStream(target);
				output.write(content);
				return Boolean.TRUE;
			} catch (IOException e) {
				Logger.logException("FileDownloader", e);
				return Boolean.FALSE;
			} finally {
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						Logger.logException("FileDownloader", e);
					}
				}
			}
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

		@Override
		public boolean shouldSkipParse() {
			return true;
		}

		@Override
		public String getTag() {
			return null;
		}

		@Override
		public int getConnectTimeout() {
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
			return true;
		}
	}
}
