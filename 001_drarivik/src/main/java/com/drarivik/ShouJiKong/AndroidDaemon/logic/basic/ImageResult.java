/*
 * Holder for one decoded bitmap plus the cache key, list position and picture type that
 * ImageResultHandler needs to cache and deliver it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import android.graphics.Bitmap;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache.PIC_TYPE;

final class ImageResult {
	
	public CacheCallback callback;
	public Bitmap bitmap;
	public int position;
	public String cacheKey;
	public PIC_TYPE picType;
	
	final ImageConvertEngine owner;
	
	ImageResult(ImageConvertEngine owner) {
		this.owner = owner;
		this.callback = null;
		this.bitmap = null;
		this.position = -1;
		this.cacheKey = null;
	}
}
