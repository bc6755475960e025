/*
 * Per-page state for AppOriginalImageActivity: the image view, its badge view, a loadState
 * countdown read by OriginalImageCallback, and a loaded flag that loadImage sets when the detail
 * image is on disk.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.widget.ImageView;

final class ImageHolder {
    final AppOriginalImageActivity owner;
    public ImageView thumb = null;
    public int loadState = 0;
    public boolean loaded = false;
    public ImageView badge = null;

    public ImageHolder(AppOriginalImageActivity appOriginalImageActivity, ImageView thumb, ImageView badge) {
        this.owner = appOriginalImageActivity;
        this.thumb = thumb;
        this.badge = badge;
    }
}
