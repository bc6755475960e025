/*
 * Image-loader callback for one catalog icon: it exposes the target view, applies a loaded bitmap
 * to it, and tells whether the view still shows this entry. The check works because
 * CatalogGridAdapter sets the view's id to the entry's sort order before requesting the image.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.CacheCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model.CatalogEntry;

/**
 * 应用图标加载回调
 */
public final class AppIconLoadCallback implements CacheCallback {
    private AppIconImageView iconView;
    private CatalogEntry item;
    private int pageId = -1;

    public AppIconLoadCallback(final CatalogGridAdapter catalogGridAdapter, AppIconImageView iconView, CatalogEntry entry, int pageId) {
        this.iconView = iconView;
        item = entry;
        this.pageId = pageId;
    }

    @Override
    public final Object getData() {
        return iconView;
    }

    @Override
    public final void setListener(CachedBitmap bitmap) {
        // A null bitmap leaves whatever the view already shows.
        if (bitmap != null) {
            iconView.setCachedBitmap(item.getSortOrder(), bitmap, pageId);
        }
    }

    @Override
    public final boolean isLoaded() {
        // True only while the view's id still equals this entry's sort order; once the view is
        // rebound to another entry, the ids differ.
        return item.getSortOrder() == iconView.getId();
    }

}
