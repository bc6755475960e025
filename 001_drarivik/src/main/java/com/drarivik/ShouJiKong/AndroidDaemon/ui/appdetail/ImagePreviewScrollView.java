/*
 * Fills a horizontal LinearLayout with one screenshot preview per image URL of an AppBean, picking
 * thumbnail URLs by screen width and falling back to the bean's plain image URLs. addImageView
 * builds the views and keeps them in subViewS; refreshImage later reloads images into those same
 * views, so it does nothing until addImageView has run. Each image goes through ImageLoader: a
 * cached bitmap is shown at once, otherwise a placeholder is shown and MyImageCallback fills in
 * the bitmap later. Tapping a preview passes the bean and the tapped index to UiInstance.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UIutil;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppMarketSharePreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.UBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.appmall.AndroidDaemon.R;

import java.util.ArrayList;

public class ImagePreviewScrollView
{
    private final String TAG = ImagePreviewScrollView.class.getSimpleName();
    private AppBean bean;
    private LinearLayout linearLayout;
    private Context context;
    /**
     * Views in the order they were added, so list position equals image index; refreshImage relies
     * on this to reload the matching URL.
     */
    private final ArrayList<AppIconImageView> subViewS = new ArrayList<AppIconImageView>();
    /**
     * Only stored and returned by this class; nothing here reads it.
     */
    private boolean isDestroy;

    public ImagePreviewScrollView(LinearLayout linearLayout, Context context, AppBean bean)
    {
        this.linearLayout = linearLayout;
        this.context = context;
        this.bean = bean;
    }

    /**
     * Returns false without touching the layout when no URL array is available or it is empty;
     * otherwise it adds one view per URL at position i and returns true.
     */
    public boolean addImageView()
    {
        String[] url = null;
        if (UIutil.getScreen_width() > 480)
        {
            if (bean.getBigThumbImgUrls() != null)
            {
                url = bean.getBigThumbImgUrls();
            }
            else
            {
                url = bean.getStrImageUrls();
            }

        }
        else if (320 >= UIutil.getScreen_width() && UIutil.getScreen_width() > 480)
        {
            if (bean.getSmallThumbImgUrls() != null)
            {
                url = bean.getSmallThumbImgUrls();
            }
            else
            {
                url = bean.getStrImageUrls();
            }
        }
        else
        {
            if (bean.getMiddleThumbImgUrls() != null)
            {
                url = bean.getMiddleThumbImgUrls();
            }
            else
            {
                url = bean.getStrImageUrls();
            }
        }
        // A null array happens when the chosen thumbnail array and the getStrImageUrls fallback
        // are both null.
        if (url == null || url.length == 0)
        {
            return false;
        }

        LinearLayout.LayoutParams layoutParams = null;
        int width = context.getResources().getDimensionPixelSize(R.dimen.image_preview_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.image_preview_height);
        int num = url.length;
        int marginLeft;
        int marginRight;
        int totleWidth = 0;
        AppIconImageView subView;
        for (int i = 0; i < num; i++)
        {
            subView = (AppIconImageView) View.inflate(context, R.layout.image_preview_item, null);
            marginLeft = 0;
            layoutParams = new LinearLayout.LayoutParams(width, height);
            // Only the first preview gets a left margin, so gaps between previews are a single
            // right margin rather than doubled.
            if (i == 0)
            {
                marginLeft = context.getResources().getDimensionPixelSize(R.dimen.image_preview_padding);
            }
            marginRight = context.getResources().getDimensionPixelSize(R.dimen.image_preview_padding);
            layoutParams.setMargins(marginLeft, 0, marginRight, 0);
            subView.setLayoutParams(layoutParams);

            loadImage(subView, i, bean);
            linearLayout.addView(subView, i);
            // Running width includes the margins so the centring check below compares the real
            // occupied width against the screen.
            totleWidth = totleWidth + width + marginLeft + marginRight;

            subView.setOnClickListener(new OnImageClickListener(bean, i));

            subViewS.add(subView);
        }
        // Center the previews when they don't fill the screen width
        if (UIutil.getScreen_width() > totleWidth)
        {
            // For example, with a 720 px screen and three 200 px previews with 10 px padding,
            // totals are 220 + 210 + 210 = 640, so each side gets (720 - 640) / 2 = 40 px; when
            // previews overflow the screen no padding is set.
            linearLayout.setPadding((UIutil.getScreen_width() - totleWidth) / 2, 0, (UIutil.getScreen_width() - totleWidth) / 2, 0);
        }
        return true;
    }


    /**
     * Reuses the views from addImageView, calling loadImage with each view's list index, so it
     * must follow addImageView and uses the current bean.
     */
    public void refreshImage()
    {
        int num = subViewS.size();
        AppIconImageView subView;
        for (int i = 0; i < num; i++)
        {
            subView = subViewS.get(i);
            loadImage(subView, i, bean);
        }
    }


    /**
     * Must pick the same URL array as addImageView did, because index is a position in that array.
     */
    private void loadImage(AppIconImageView view, int index, AppBean bean)
    {
        if (view == null || null == bean)
        {
            return;
        }
        // With the display-images preference off and the network type 1 or 2, the image is not
        // requested and a fixed no-image drawable is shown instead.
        if (AppMarketSharePreferences.getDisplay_img() == false && (ConnectionChangedReceiver.APP_NETTYPE == 1 || ConnectionChangedReceiver.APP_NETTYPE == 2))
        {
            view.setImageResource(R.drawable.preview_noimage_default);
            Log.debug(TAG, "net is 2g or 3g ,don't load image!");
        }
        else
        {
            // Tags the view with the app id; MyImageCallback.isDiscardPreImageRequest compares
            // against this id to tell whether the view still belongs to this bean.
            view.setId(bean.getAppId());

            int viewID = -1;
            if (context instanceof BasicActivity)
            {
                viewID = ((BasicActivity) context).getViewId();
            }
            // viewID stays -1 unless the context is a BasicActivity, and is passed to both the
            // loader and SetImageById.
            MyImageCallback callback = new MyImageCallback(view, bean, viewID);

            UBitmap cacheImage;
            if (UIutil.getScreen_width() > 480)
            {
                if (bean.getBigThumbImgUrls() != null)
                {
                    // The cache key combines app id and image index, e.g. app id 7 and index 3
                    // give key 73.
                    cacheImage = ImageLoader.getInstance().loadImage(viewID, bean.getBigThumbImgUrls()[index], bean.getAppId() * 10 + index, Cache.PIC_TYPE.APP_DETAIL, callback, true);
                }
                else
                {
                    cacheImage = ImageLoader.getInstance().loadImage(viewID, bean.getStrImageUrls()[index], bean.getAppId() * 10 + index, Cache.PIC_TYPE.APP_DETAIL, callback, true);
                }

            }
            else if (320 >= UIutil.getScreen_width() && UIutil.getScreen_width() > 480)
            {
                if (bean.getSmallThumbImgUrls() != null)
                {
                    cacheImage = ImageLoader.getInstance().loadImage(viewID, bean.getSmallThumbImgUrls()[index], bean.getAppId() * 10 + index, Cache.PIC_TYPE.APP_DETAIL, callback, true);
                }
                else
                {
                    cacheImage = ImageLoader.getInstance().loadImage(viewID, bean.getStrImageUrls()[index], bean.getAppId() * 10 + index, Cache.PIC_TYPE.APP_DETAIL, callback, true);
                }
            }
            else
            {
                if (bean.getMiddleThumbImgUrls() != null)
                {
                    cacheImage = ImageLoader.getInstance().loadImage(viewID, bean.getMiddleThumbImgUrls()[index], bean.getAppId() * 10 + index, Cache.PIC_TYPE.APP_DETAIL,
                            callback, true);
                }
                else
                {
                    cacheImage = ImageLoader.getInstance().loadImage(viewID, bean.getStrImageUrls()[index], bean.getAppId() * 10 + index, Cache.PIC_TYPE.APP_DETAIL,
                            callback, true);
                }
            }
            // A non-null return means the bitmap was already cached and can be shown now;
            // otherwise the callback supplies it when the load finishes.
            if (cacheImage != null)
            {
                Log.debug(TAG, "load in cache!");
                view.SetImageById(bean.getAppId(), cacheImage, viewID);
            }
            else
            {
                Log.debug(TAG, "load in network ,set default icon!");
                view.setImageResource(R.drawable.preview_default);
            }
        }
    }

    /**
     * Receives the result of an asynchronous load and writes it into the one preview view it was
     * created for.
     */
    class MyImageCallback implements ImageLoader.ImageCallback
    {

        private AppIconImageView view;

        private AppBean bean;

        private int viewID = -1;

        public MyImageCallback(AppIconImageView v, AppBean b, int viewId)
        {
            this.view = v;
            this.bean = b;
            this.viewID = viewId;
        }

        @Override
        public void imageLoaded(UBitmap bitmap)
        {
            // A failed load (null bitmap) shows the broken-image drawable so the placeholder does
            // not stay forever.
            if (bitmap == null)
                view.setImageResource(R.drawable.image_broken);
            else
                view.SetImageById(bean.getAppId(), bitmap, viewID);
        }

        @Override
        public Object getTag()
        {
            return view;
        }

        /**
         * True while the view's id still equals this bean's app id, i.e. the view has not been
         * re-tagged for another app since the request was made.
         */
        @Override
        public boolean isDiscardPreImageRequest()
        {
            return bean.getAppId() == view.getId();
        }
    }


    /**
     * Holds the bean and index captured when the preview was built, so each view opens the preview
     * screen at its own image.
     */
    class OnImageClickListener implements View.OnClickListener
    {
        private AppBean mBean;

        private int mIndex;

        public OnImageClickListener(AppBean bean, int index)
        {
            mBean = bean;
            mIndex = index;
        }

        @Override
        public void onClick(View arg0)
        {
            Intent intent = new Intent();
            intent.putExtra("bean", mBean);
            intent.putExtra("index", mIndex);
            // The context is cast to Activity here, so a ImagePreviewScrollView built with a
            // non-Activity context fails with ClassCastException on click.
            UiInstance.getInstance().activeView(15, -1, intent, null, (Activity)(context));
        }
    }

    public boolean isDestroy()
    {
        return isDestroy;
    }

    public void setDestroy(boolean isDestroy)
    {
        this.isDestroy = isDestroy;
    }



}
