/*
 * Links one icon load to the row view that requested it. getData exposes the target icon, and
 * setListener applies a delivered bitmap under the item's code and the adapter's listType. A null
 * bitmap is ignored, leaving whatever image the adapter already set. isLoaded returns false on
 * every call.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.CacheCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ItemInfoBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

final class RecommendImageCallback implements CacheCallback {
    final RecommendAdapter adapter;
    private AppIconImageView icon;
    private ItemInfoBean bean;

    public RecommendImageCallback(RecommendAdapter a, AppIconImageView view , ItemInfoBean itemInfoBean) {
        adapter = a;
        icon = view;
        bean = itemInfoBean;
    }

    @Override
    public final Object getData() {
        return icon;
    }

    @Override
    public final void setListener(CachedBitmap loadingBitmap) {
        if (loadingBitmap != null) {
            icon.setCachedBitmap(bean.getCode(), loadingBitmap, adapter.listType);
        }
    }

    @Override
    public final boolean isLoaded() {
        return false;
    }
}
