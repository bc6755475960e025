/*
 * Cache callback that puts a delivered bitmap into one app icon view of the detail page. The view
 * uses the bean's download count as the id and the activity's page id.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.CacheCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

final class AppDetailImageCallback implements CacheCallback {
    final AppDetailActivity activity;
    private AppBean bean;
    private AppIconImageView target;

    public AppDetailImageCallback(AppDetailActivity appDetailActivity, AppIconImageView image2set, AppBean bean) {
        this.activity = appDetailActivity;
        this.target = image2set;
        this.bean = bean;
    }

    @Override
    public final Object getData() {
        return this.target;
    }

    @Override
    public final void setListener(CachedBitmap customer) {
        // A null bitmap is ignored, leaving the view as it was. isLoaded always reports false.
        if (customer != null) {
            this.target.setCachedBitmap(this.bean.getDownloadCount(), customer, this.activity.getPageId());
        }
    }

    @Override
    public final boolean isLoaded() {
        return false;
    }
}
