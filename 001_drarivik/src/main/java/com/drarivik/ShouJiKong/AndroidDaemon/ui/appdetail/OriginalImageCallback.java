/*
 * Cache callback for one page of AppOriginalImageActivity. It shows a delivered bitmap in the page
 * view, or a placeholder when none arrived, based on the holder state that loadImage prepared.
 * slot receives the page id from loadImage, and images use the key beanId * 10 + index.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.CacheCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

final class OriginalImageCallback implements CacheCallback {
    private int beanId;
    private int index;
    final AppOriginalImageActivity owner;
    private AppIconImageView target;
    private int slot = -1;

    public OriginalImageCallback(AppOriginalImageActivity owner, AppIconImageView target, int slot, int beanId, int index) {
        this.owner = owner;
        this.target = target;
        this.slot = slot;
        this.beanId = beanId;
        this.index = index;
    }

    @Override
    public final Object getData() {
        return this.target;
    }

    @Override
    public final void setListener(CachedBitmap customer) {
        // loadState acts as a countdown: starting from 1, the first callback only lowers it to 0,
        // and later callbacks clear the badge image.
        if (this.owner.holders.get(this.index).loadState <= 0) {
            this.owner.holders.get(this.index).badge.setImageBitmap(null);
        } else {
            this.owner.holders.get(this.index).loadState--;
        }
        // When no bitmap arrives and no detail image was on disk, the loading_icon_bg drawable is
        // wrapped, put into the cache under the page's APP_ORIGINAL key, and shown in the view.
        if (customer == null && !this.owner.holders.get(this.index).loaded) {
            if (this.owner.holders.get(this.index).loadState <= 0) {
                Bitmap bmp = BitmapFactory.decodeResource(this.owner.getResources(), R.drawable.loading_icon_bg);
                CachedBitmap temp = new CachedBitmap(bmp, this.slot, String.valueOf((this.beanId * 10) + this.index), Cache.PIC_TYPE.APP_ORIGINAL);
                Cache.put(Cache.PIC_TYPE.APP_ORIGINAL, String.valueOf((this.beanId * 10) + this.index), temp);
                this.target.setCachedBitmap((this.beanId * 10) + this.index, temp, this.slot);
                return;
            }
            return;
        }
        if (customer != null) {
            this.target.setCachedBitmap((this.beanId * 10) + this.index, customer, this.slot);
        }
    }

    @Override
    public final boolean isLoaded() {
        return false;
    }
}
