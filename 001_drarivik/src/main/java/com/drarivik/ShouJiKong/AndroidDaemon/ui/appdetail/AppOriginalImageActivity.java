/*
 * Full-screen pager of an app's images. onCreate picks the URL arrays by screen width, adds one
 * page per URL to a NavigationControl and marks the current page on a NaviBar. Each slide moves
 * currentIndex and calls showPage, which loads the current page and its direct neighbours through
 * ImageLoader and releases the cache entries two pages away. loadImage records per-page state in
 * the ImageHolder list, which OriginalImageCallback reads when bitmaps are delivered. Tapping a
 * page hands the activity to UiManager.finishActivity.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.NaviBar;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.NavigationControl;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.SlidingState;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.SlidingStateListener;

import java.io.File;
import java.util.ArrayList;

public class AppOriginalImageActivity extends BasicActivity {
    AppBean appBean;
    int currentIndex;
    /**
     * holders has one entry per page, in the same order as originalUrls and as the views added to
     * navigation.
     */
    ArrayList<ImageHolder> holders;
    NavigationControl navigation;
    NaviBar naviBar;
    /**
     * showPage indexes originalUrls and detailUrls with the same page index, so detailUrls must be
     * at least as long as originalUrls.
     */
    private String[] originalUrls = null;
    private String[] detailUrls = null;

    /**
     * Cache keys are downloadCount * 10 + page index. For download count 57 and page 3, it loads
     * keys 572, 573 and 574, and it releases 571 and, when there are more than 5 pages, 575.
     */
    private void showPage(int index) {
        loadImage((AppIconImageView) this.holders.get(index).thumb.findViewById(R.id.appdetail_page_image), index, this.appBean.getDownloadCount(), this.originalUrls[index], this.detailUrls[index]);
        // On the first and last pages only the one existing neighbour is loaded.
        if (index > 0) {
            loadImage((AppIconImageView) this.holders.get(index - 1).thumb.findViewById(R.id.appdetail_page_image), index - 1, this.appBean.getDownloadCount(), this.originalUrls[index - 1], this.detailUrls[index - 1]);
        }
        if (index < this.holders.size() - 1) {
            loadImage((AppIconImageView) this.holders.get(index + 1).thumb.findViewById(R.id.appdetail_page_image), index + 1, this.appBean.getDownloadCount(), this.originalUrls[index + 1], this.detailUrls[index + 1]);
        }
        if (index > 1) {
            Cache.release(getPageId(), Cache.PIC_TYPE.APP_ORIGINAL, String.valueOf((this.appBean.getDownloadCount() * 10) + (index - 2)));
        }
        if (index < this.holders.size() - 2) {
            Cache.release(getPageId(), Cache.PIC_TYPE.APP_ORIGINAL, String.valueOf((this.appBean.getDownloadCount() * 10) + index + 2));
        }
    }

    /**
     * Sets the holder's loadState before requesting the image. If the original file is not on
     * disk, loadState is 1 when the detail file is on disk (which also sets loaded) and 0
     * otherwise. If the original file is on disk, loadState is 0 and the badge is cleared at once.
     * A null view or URL skips the page.
     */
    private void loadImage(AppIconImageView imageView, int index, int beanId, String original, String detail) {
        if (imageView != null && original != null && detail != null) {
            int pageId = getPageId();
            File file = ImageLoader.getInstance().getImageFile(Cache.PIC_TYPE.APP_ORIGINAL, original);
            if (file == null || !file.exists()) {
                File file2 = ImageLoader.getInstance().getImageFile(Cache.PIC_TYPE.APP_DETAIL, detail);
                if (file2 == null || !file2.exists()) {
                    this.holders.get(index).loadState = 0;
                } else {
                    this.holders.get(index).loadState = 1;
                    this.holders.get(index).loaded = true;
                }
            } else {
                this.holders.get(index).loadState = 0;
                this.holders.get(index).badge.setImageBitmap(null);
            }
            OriginalImageCallback iconCallback = new OriginalImageCallback(this, imageView, pageId, beanId, index);
            int id = (beanId * 10) + index;
            // The original and detail images are requested under the same id. A non-null return is
            // shown in the view at once.
            CachedBitmap customer = ImageLoader.getInstance().loadImageWithSecond(pageId, original, id, Cache.PIC_TYPE.APP_ORIGINAL, iconCallback, id, Cache.PIC_TYPE.APP_DETAIL, detail);
            if (customer != null) {
                imageView.setCachedBitmap(id, customer, pageId);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_original_appdetail);
        this.holders = new ArrayList<>();
        this.navigation = (NavigationControl) findViewById(R.id.appdetail_image_layout);
        // extraData holds the launching Intent. Its "bean" extra must be an AppBean, and "index"
        // selects the first page, defaulting to 0.
        Intent intent = (Intent) this.extraData;
        this.appBean = (AppBean) intent.getExtras().get("bean");
        this.currentIndex = intent.getIntExtra("index", 0);
        // Widths above 480 use the icons arrays, widths above 320 up to 480 use the banners
        // arrays, and smaller widths use the screenshots arrays. Any null array falls back to
        // getTags(). For example, a width of 720 uses getIconsSmall() as originals and
        // getIconsLarge() as details.
        if (ScreenUtil.getScreenWidth() > 480) {
            if (this.appBean.getIconsSmall() != null) {
                this.originalUrls = this.appBean.getIconsSmall();
            } else {
                this.originalUrls = this.appBean.getTags();
            }
            if (this.appBean.getIconsLarge() != null) {
                this.detailUrls = this.appBean.getIconsLarge();
            } else {
                this.detailUrls = this.appBean.getTags();
            }
        } else if (ScreenUtil.getScreenWidth() > 320) {
            if (this.appBean.getBannersSmall() != null) {
                this.originalUrls = this.appBean.getBannersSmall();
            } else {
                this.originalUrls = this.appBean.getTags();
            }
            if (this.appBean.getBannersLarge() != null) {
                this.detailUrls = this.appBean.getBannersLarge();
            } else {
                this.detailUrls = this.appBean.getTags();
            }
        } else {
            if (this.appBean.getScreenshotsSmall() != null) {
                this.originalUrls = this.appBean.getScreenshotsSmall();
            } else {
                this.originalUrls = this.appBean.getTags();
            }
            if (this.appBean.getScreenshotsLarge() != null) {
                this.detailUrls = this.appBean.getScreenshotsLarge();
            } else {
                this.detailUrls = this.appBean.getTags();
            }
        }
        for (int i = 0; i < this.originalUrls.length; i++) {
            View ig = LayoutInflater.from(this).inflate(R.layout.setting_appview, (ViewGroup) null);
            AppIconImageView im = (AppIconImageView) ig.findViewById(R.id.appdetail_page_image);
            // Each image view id is downloadCount * 10 + page index, the same value loadImage uses
            // as the cache id.
            im.setId((this.appBean.getDownloadCount() * 10) + i);
            // The listener is set on the whole page view, so a tap anywhere on a page passes the
            // activity to UiManager.finishActivity with 1.
            ig.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    UiManager.getInstance();
                    UiManager.finishActivity(1, AppOriginalImageActivity.this);
                }
            });
            this.holders.add(new ImageHolder(this, im, (ImageView) ig.findViewById(R.id.appdetail_item_badge)));
            this.navigation.addView(ig, i);
        }
        this.navigation.setSlidingListener(new SlidingStateListener() {
            @Override
            public final void onSlidingStateChanged(SlidingState state) {
                // A left slide moves to the previous page and a right slide to the next. The
                // NaviBar is updated before the range check, but showPage runs only for indexes
                // from 0 to holders.size() - 1.
                if (state == SlidingState.LeftSliding) {
                    AppOriginalImageActivity.this.naviBar.setSelectedItem(--AppOriginalImageActivity.this.currentIndex);
                } else if (state == SlidingState.RightSlidging) {
                    AppOriginalImageActivity.this.naviBar.setSelectedItem(++AppOriginalImageActivity.this.currentIndex);
                }
                if (AppOriginalImageActivity.this.currentIndex >= 0 && AppOriginalImageActivity.this.currentIndex < AppOriginalImageActivity.this.holders.size()) {
                    AppOriginalImageActivity.this.showPage(AppOriginalImageActivity.this.currentIndex);
                }
            }
        });
        // The initial page is selected on both the bar and the pager before showPage loads it and
        // its neighbours.
        this.naviBar = (NaviBar) findViewById(R.id.bottom_navibar);
        this.naviBar.setItemCount(this.originalUrls.length);
        this.naviBar.setSelectedItem(this.currentIndex);
        this.navigation.setCurrentScreen(this.currentIndex, SlidingState.NoSliding);
        showPage(this.currentIndex);
    }
}
