/*
 * Opens the screenshot viewer for one screenshot. onClick puts the whole AppBean and the tapped
 * index into an Intent and passes it to UiManager.startActivity with the gallery's context. That
 * context is cast to Activity, so the gallery must be built with an Activity.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

final class ScreenshotClickListener implements View.OnClickListener {
    final ScreenshotGallery gallery;
    private AppBean bean;
    private int index;

    public ScreenshotClickListener(ScreenshotGallery a, AppBean bean, int index) {
        gallery = a;
        this.bean = bean;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        Intent it = new Intent();
        it.putExtra("bean", bean);

        it.putExtra("index", index);
        UiManager.getInstance().startActivity(15, -1, it, null, (Activity) gallery.context);
    }
}
