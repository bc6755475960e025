/*
 * Replaces the view's id with an item id of its own and uses that id to decide whether a late
 * bitmap is shown. The caller stores the item's id with setId when it binds the view and passes
 * the same id to setCachedBitmap when the bitmap is ready. If the id no longer matches, the view
 * has been rebound and the image is left unchanged.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;

/**
 * An ImageView for icons loaded in the background. Like AppIconImageViewNew it keeps its own id
 * (setId/getId), naming the item it shows now, so a bitmap that arrives for an item the recycled
 * view no longer shows is dropped. The layout id that findViewById uses is left alone.
 */
public class AppIconImageView extends ImageView {
	/**
	 * Starts at 0, which is also what getId returns before any setId call.
	 */
	private int viewId = 0;

	public AppIconImageView(Context context) {
		super(context);
	}

	public AppIconImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the bitmap only while this view still shows item viewId; pageId binds it in the cache.
	 */
	public final synchronized void setCachedBitmap(int viewId, CachedBitmap cachedBitmap, int pageId) {
		// A null bitmap, a stale id or a recycled bitmap each end the call without touching the
		// current image.
		if (cachedBitmap != null && this.viewId == viewId && !cachedBitmap.isRecycled()) {
			cachedBitmap.displayIn(this, pageId);
		}
	}

	@Override
	public int getId() {
		return viewId;
	}

	@Override
	public void setId(int viewId) {
		this.viewId = viewId;
	}
}
