/*
 * Fills a horizontal LinearLayout with one image view per screenshot of an app and loads each
 * image through ImageLoader. The URL array is chosen by screen width, and loadScreenshot repeats
 * the same choice, so both must stay in step for index i to point into the array that
 * addScreenshots counted. addScreenshots must run first: it builds the views list that
 * refreshScreenshots walks to reload images. It also gives each view a ScreenshotClickListener for
 * its index.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;

import java.util.ArrayList;

public class ScreenshotGallery {
    private boolean destroyed;
    private final String tag = ScreenshotGallery.class.getSimpleName();
    /**
     * Screenshot views in array order; position i here matches URL index i.
     */
    private final ArrayList<AppIconImageView> views = new ArrayList<AppIconImageView>();
    private LinearLayout container;
    private AppBean app;
    /**
     * Package-private so ScreenshotClickListener can start the viewer from it.
     */
    Context context;

    public ScreenshotGallery(LinearLayout l, Context c, AppBean a) {
        container = l;
        context = c;
        app = a;
    }

    /**
     * Sets the image for one screenshot view at array position index: a cached bitmap, a loading
     * drawable, or a fixed no-image drawable when image display is off and networkType is 1 or 2.
     */
    private void loadScreenshot(AppIconImageView icon, int index,
            AppBean itemApp) {
        if (icon != null && itemApp != null) {
            if (!AppPrefs.isImgDisplay()
                    && (ConnectionChangedReceiver.networkType == 1 || ConnectionChangedReceiver.networkType == 2)) {
                icon.setImageResource(R.drawable.screenshot_no_image);
                Logger.debug(tag, "net is 2g or 3g ,don't load image!");
            } else {
                // The view id is set to the app's download count, and
                // ScreenshotImageCallback.isLoaded compares against it.
                icon.setId(itemApp.getDownloadCount());
                // Stays -1 unless the context is a BasicActivity.
                int uiPageIdentifier = -1;
                if (this.context instanceof BasicActivity) {
                    uiPageIdentifier = ((BasicActivity) this.context).getPageId();
                }
                ScreenshotImageCallback imgCallback = new ScreenshotImageCallback(
                        this, icon, itemApp, uiPageIdentifier);
                CachedBitmap loadingCb = null;
                // image set depends on the screen width
                if (ScreenUtil.getScreenWidth() > 480) {
                    if (itemApp.getIconsLarge() != null) {
                        // Each image's id is downloadCount * 10 + index, so a count of 7 with
                        // index 2 gives 72.
                        loadingCb = ImageLoader.getInstance().loadImageById(
                                uiPageIdentifier, itemApp.getIconsLarge()[index],
                                itemApp.getDownloadCount() * 10 + index,
                                Cache.PIC_TYPE.APP_DETAIL, imgCallback, true);
                    } else {
                        loadingCb = ImageLoader.getInstance().loadImageById(
                                uiPageIdentifier, itemApp.getTags()[index],
                                itemApp.getDownloadCount() * 10 + index,
                                Cache.PIC_TYPE.APP_DETAIL, imgCallback, true);
                    }
                } else if (480 >= ScreenUtil.getScreenWidth()
                        && ScreenUtil.getScreenWidth() > 320) {
                    if (itemApp.getScreenshotsLarge() != null) {
                        loadingCb = ImageLoader.getInstance().loadImageById(
                                uiPageIdentifier,
                                itemApp.getScreenshotsLarge()[index],
                                itemApp.getDownloadCount() * 10 + index,
                                Cache.PIC_TYPE.APP_DETAIL, imgCallback, true);
                    } else {
                        loadingCb = ImageLoader.getInstance().loadImageById(
                                uiPageIdentifier, itemApp.getTags()[index],
                                itemApp.getDownloadCount() * 10 + index,
                                Cache.PIC_TYPE.APP_DETAIL, imgCallback, true);
                    }
                } else {
                    if (itemApp.getBannersLarge() != null) {
                        loadingCb = ImageLoader.getInstance().loadImageById(
                                uiPageIdentifier, itemApp.getBannersLarge()[index],
                                itemApp.getDownloadCount() * 10 + index,
                                Cache.PIC_TYPE.APP_DETAIL, imgCallback, true);
                    } else {
                        loadingCb = ImageLoader.getInstance().loadImageById(
                                uiPageIdentifier, itemApp.getTags()[index],
                                itemApp.getDownloadCount() * 10 + index,
                                Cache.PIC_TYPE.APP_DETAIL, imgCallback, true);
                    }
                }
                // A cached bitmap is shown immediately; otherwise a loading drawable stays until
                // the callback's setListener replaces it.
                if (loadingCb != null) {
                    Logger.debug(tag, "load in cache!");
                    icon.setCachedBitmap(itemApp.getDownloadCount(), loadingCb,
                            uiPageIdentifier);
                } else {
                    Logger.debug(tag, "load in network ,set default icon!");
                    icon.setImageResource(R.drawable.screenshot_loading);
                }
            }
        }
    }

    /**
     * Returns true only when the chosen array has at least one entry, in which case the views are
     * added. On false, nothing is added.
     */
    public final boolean addScreenshots() {
        boolean flag = false;
        String[] screenshots;
        if (ScreenUtil.getScreenWidth() > 480) {
            if (app.getIconsLarge() != null) {
                screenshots = app.getIconsLarge();
            } else {
                screenshots = app.getTags();
            }
        } else if (480 >= ScreenUtil.getScreenWidth()
                && ScreenUtil.getScreenWidth() > 320) {
            if (app.getScreenshotsLarge() != null) {
                screenshots = app.getScreenshotsLarge();
            } else {
                screenshots = app.getTags();
            }
        } else {
            if (app.getBannersLarge() != null) {
                screenshots = app.getBannersLarge();
            } else {
                screenshots = app.getTags();
            }
        }
        if (screenshots != null && screenshots.length != 0) {
            flag = true;
            // Every screenshot gets the same size, read from dimension resources.
            int width = context.getResources().getDimensionPixelSize(
                    R.dimen.screenshot_width);
            int height = context.getResources().getDimensionPixelSize(
                    R.dimen.screenshot_height);
            int total = 0;

            for (int i = 0; i < screenshots.length; i++) {
                AppIconImageView screenshot = (AppIconImageView) View.inflate(
                        context, R.layout.screenshot_item, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        width, height);
                int leftMargin;
                // Only the first view gets a left margin, while every view gets a right margin, so
                // each gap between views is a single margin.
                if (i == 0) {
                    leftMargin = context.getResources().getDimensionPixelSize(
                            R.dimen.screenshot_margin);
                } else {
                    leftMargin = 0;
                }
                int rightMargin = context.getResources().getDimensionPixelSize(
                        R.dimen.screenshot_margin);
                params.setMargins(leftMargin, 0, rightMargin, 0);
                screenshot.setLayoutParams(params);

                loadScreenshot(screenshot, i, app);
                // Inserted at position i, ahead of any children the container already had.
                container.addView(screenshot, i);
                // Running width used for centering. With width 200 and margin 10, three
                // screenshots give 220 + 210 + 210 = 640.
                total += leftMargin + width + rightMargin;
                screenshot.setOnClickListener(new ScreenshotClickListener(this,
                        app, i));
                views.add(screenshot);
            }

            // center the screenshots when they are narrower than the screen
            if (ScreenUtil.getScreenWidth() > total) {
                // Continuing the example, a screen width of 720 gives (720 - 640) / 2 = 40 padding
                // on each side. Content as wide as the screen or wider gets no padding.
                container.setPadding(
                        (ScreenUtil.getScreenWidth() - total) / 2,
                        0,
                        (ScreenUtil.getScreenWidth() - total) / 2,
                        0);
            }
        }
        return flag;
    }

    /**
     * Reloads each view's image using its own index; before addScreenshots, the list is empty and
     * nothing happens.
     */
    public final void refreshScreenshots() {
        int i = 0;
        for (int ln = views.size(); i < ln; i++) {
            loadScreenshot(views.get(i), i, app);
        }
    }

    public final void destroy() {
        destroyed = true;
    }
}
