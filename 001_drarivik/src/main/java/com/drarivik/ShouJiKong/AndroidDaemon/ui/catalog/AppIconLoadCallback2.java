/*
 * Image-loader callback for one catalog row: it exposes the row's icon view, applies a delivered
 * bitmap to it tagged with the item id and page id, and reports whether the view still belongs to
 * the item.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.CacheCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model.CatalogDetail;

final class AppIconLoadCallback2 implements CacheCallback {

	final TagCatalogAdapter adapter;

	private AppIconImageView iconView;
	private CatalogDetail item;
	private int pageId = -1;

	public AppIconLoadCallback2(TagCatalogAdapter adapter,
			AppIconImageView iconView, CatalogDetail item , int pageId) {
		this.adapter = adapter;
		this.iconView = iconView;
		this.item = item;
		this.pageId = pageId;
	}

	@Override
	public final Object getData() {
		return iconView;
	}

	@Override
	public final void setListener(CachedBitmap cachedBitmap) {
		if (cachedBitmap != null) {
			iconView.setCachedBitmap(item.getId(), cachedBitmap,pageId);
		}
	}

	@Override
	public final boolean isLoaded() {
		// getView stamps the view id with the item id, so once the row is recycled for another
		// item this returns false.
		if (item.getId() == iconView.getId()) {
			return true;
		}
		return false;
	}

}
