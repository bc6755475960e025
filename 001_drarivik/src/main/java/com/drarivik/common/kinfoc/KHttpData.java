/*
 * A plain holder passed between the report code's posting and caching steps. It has no logic
 * beyond its getters and setters.
 */
package com.drarivik.common.kinfoc;

import java.io.File;

/**
 * One post: its bytes, the table they belong to, when they were cached and the cache file that
 * holds them until the server has taken them (null when caching is off).
 */
class KHttpData implements IHttpData {
	/**
	 * The array is kept by reference, so changing it after setData also changes the post.
	 */
	private byte[] mData;
	private long mCacheTime;
	private String mTableName;
	private boolean mForce;
	private File mCacheFile;

	public byte[] getData() {
		return mData;
	}

	public void setData(byte[] data) {
		mData = data;
	}

	public void setCacheTime(long time) {
		mCacheTime = time;
	}

	public void setTableName(String name) {
		mTableName = name;
	}

	public void setForce(boolean force) {
		mForce = force;
	}

	public long getCacheTime() {
		return mCacheTime;
	}

	public String getTableName() {
		return mTableName;
	}

	public boolean isForce() {
		return mForce;
	}

	File getCacheFile() {
		return mCacheFile;
	}

	void setCacheFile(File file) {
		mCacheFile = file;
	}
}
