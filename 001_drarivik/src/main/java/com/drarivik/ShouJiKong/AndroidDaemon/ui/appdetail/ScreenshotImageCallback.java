/*
 * Carries one screenshot load back to its view. getData returns the target view. setListener shows
 * the delivered bitmap, tagged with the app's download count and the page id, or a load-failed
 * drawable when the bitmap is null. isLoaded is true while the view's id still equals the app's
 * download count, which loadScreenshot sets before loading.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.CacheCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

final class ScreenshotImageCallback implements CacheCallback {
    final ScreenshotGallery gallery;
    private AppIconImageView icon;
    private AppBean bean;
    /**
     * Holds the page id from the constructor, not a screenshot position; -1 means the gallery's
     * context was not a BasicActivity.
     */
    private int index = -1;

    public ScreenshotImageCallback(ScreenshotGallery a, AppIconImageView view,
            AppBean bean, int pageId) {
        gallery = a;
        icon = view;
        this.bean = bean;
        index = pageId;
    }

    @Override
    public final Object getData() {
        return icon;
    }

    @Override
    public final void setListener(CachedBitmap loadingBitmap) {
        if (loadingBitmap == null) {
            icon.setImageResource(R.drawable.screenshot_load_failed);
        } else {
            icon.setCachedBitmap(bean.getDownloadCount(), loadingBitmap, index);
        }
    }

    @Override
    public final boolean isLoaded() {
        return bean.getDownloadCount() == icon.getId();
    }
}
