/*
 * Delivers a cached bitmap into the held ImageView with the stored resource id, and records the
 * result on the owning CustomImageView through its imageSet and loading flags. getData hands the
 * target view back to the cache, and isLoaded always reports false.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.widget.ImageView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.CacheCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;

final class BitmapLoadCallback implements CacheCallback {
	private ImageView target;
	private int resId = -1;
	final CustomImageView owner;
	
	public BitmapLoadCallback(CustomImageView owner, ImageView target, int resId) {
		this.owner = owner;
		this.target = target;
		this.resId = resId;
	}

	@Override
	public final Object getData() {
		return this.target;
	}

	@Override
	public final void setListener(CachedBitmap cachedBitmap) {
		if(cachedBitmap != null && target != null) {
			cachedBitmap.displayIn(target, this.resId);
			owner.imageSet = true;
			Logger.debug(CustomImageView.TAG, "customeImageview MyImageCallback set bitmap!");
		}
		if(cachedBitmap == null) {
			owner.imageSet = false;
			Logger.debug(CustomImageView.TAG, "customeImageview MyImageCallback bitmap null!");
		}
		// Cleared on every delivery, including a null bitmap or a null target, so the owner is
		// never left marked as loading.
		owner.loading = false;
	}

	@Override
	public final boolean isLoaded() {
		return false;
	}

}
