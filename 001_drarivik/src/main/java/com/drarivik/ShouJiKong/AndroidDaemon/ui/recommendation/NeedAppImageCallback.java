/*
 * Hands a loaded bitmap to an AppIconImageView, tagged with the bean's id and the slot id, and
 * gives the cache that view through getData. isLoaded compares the bean's id with the view's id,
 * so a view reassigned to another app reports false.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.CacheCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

public final class NeedAppImageCallback implements CacheCallback {
	private AppIconImageView iconView;
	private ListAppBean appBean;
	private int slotId = -1;
	final NeedAppItemView owner;
	
	public NeedAppImageCallback(NeedAppItemView owner, AppIconImageView iconView, ListAppBean bean, int slotId) {
		this.owner = owner;
		this.iconView = iconView;
		this.appBean = bean;
		this.slotId = slotId;
	}

	@Override
	public final Object getData() {
		return this.iconView;
	}

	@Override
	public final void setListener(CachedBitmap cachedBitmap) {
		// A null bitmap is ignored, so the view keeps whatever image it already shows.
		if(cachedBitmap != null) {
			iconView.setCachedBitmap(appBean.getId(), cachedBitmap, slotId);
		}
		
	}
	
	@Override
	public final boolean isLoaded() {
		return appBean.getId() == this.iconView.getId();
	}

}
