/*
 * Backs a list of related-app items: each row shows an icon and a title, and a tap opens an
 * app-detail screen for that item. getView inflates or reuses a row, then either shows a fixed
 * no-image icon or asks ImageLoader for the icon. That request passes a RecommendImageCallback
 * tied to the row's icon view and to listType. onItemClick builds an AppDetailParam and a copy of
 * the constructor's MapPath and hands both to UiManager. Items only accumulate through addItems;
 * nothing here removes them.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ItemInfoBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.common.kinfoc.MapPath;

import java.util.ArrayList;

public final class RecommendAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final Context context;
    private final ArrayList<ItemInfoBean> items;
    /**
     * Page or list id passed to ImageLoader and setCachedBitmap; it is package-private so
     * RecommendImageCallback can read it.
     */
    final int listType;
    /**
     * Used as a template that is copied on each click and never modified here.
     */
    private MapPath mapPath;

    public RecommendAdapter(Context context, int type, MapPath recommendMapPath) {
        this.context = context;
        this.items = new ArrayList<ItemInfoBean>();
        this.listType = type;
        this.mapPath = recommendMapPath;
    }

    /**
     * Appends datas and refreshes the view; null or empty input is ignored and triggers no
     * refresh.
     */
    public final void addItems(ArrayList<ItemInfoBean> datas) {
        if (datas != null && datas.size() != 0) {
            items.addAll(datas);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Out-of-range or negative positions return null instead of throwing.
        int count = items.size();
        return count > 0 && count > position && position >= 0 ? items.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // View-holder pattern: a row is inflated only when no recycled view is given, and the
        // holder stored as the tag avoids repeated findViewById calls.
        ItemViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.detail_related_item, null);
            holder = new ItemViewHolder();
            holder.icon = (AppIconImageView) convertView.findViewById(R.id.related_item_icon);
            holder.title = (TextView) convertView.findViewById(R.id.related_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        ItemInfoBean bean = (ItemInfoBean) getItem(position);
        if (bean != null) {
            AppIconImageView icon = holder.icon;
            String imageUrl = BitmapUtil.buildImageUrl(bean.getPackageName(),
                    bean.getIconUrl());
            if (icon != null && bean != null) {
                // With image display turned off and networkType 1 or 2, a fixed drawable is shown
                // and no load is started.
                if (!AppPrefs.isImgDisplay() && (ConnectionChangedReceiver.networkType == 1 || ConnectionChangedReceiver.networkType == 2)) {
                    icon.setImageResource(R.drawable.app_icon_no_image);
                    Logger.debug("AppdetailRecmdDownloadAdpter", "net is 2g or 3g ,don't load image!");
                } else {
                    // Stamps the possibly recycled view with this item's code before the load
                    // begins.
                    icon.setId(bean.getCode());
                    RecommendImageCallback imgCallback = new RecommendImageCallback(this, icon, bean);
                    // A non-null result is a cached bitmap and is applied at once. On null, a
                    // placeholder is shown, and the callback's setListener applies any bitmap
                    // later handed to it.
                    CachedBitmap loadingCb = ImageLoader.getInstance().loadImageById(listType, imageUrl,
                            bean.getCode(), Cache.PIC_TYPE.APP_LIST_SMALL, imgCallback, true);
                    if (loadingCb != null) {
                        Logger.debug("AppdetailRecmdDownloadAdpter", "load in cache!");
                        icon.setCachedBitmap(bean.getCode(), loadingCb, listType);
                    } else {
                        Logger.debug("AppdetailRecmdDownloadAdpter", "load in network ,set default icon!");
                        icon.setImageResource(R.drawable.app_icon_placeholder);
                    }
                }
            }
            // The title is set even when no icon view was found in the row.
            holder.title.setText(bean.getTitle());
        }
        return convertView;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns null for a position outside the list, which is why the check is needed.
        Object o = getItem(position);
        if (o != null && o instanceof ItemInfoBean) {
            ItemInfoBean itemInfo = (ItemInfoBean) o;
            AppDetailParam appDetailParam = new AppDetailParam();
            appDetailParam.setListIndex(itemInfo.getRank());
            appDetailParam.setPosition(itemInfo.getCode());
            // The row position passed on is 1-based, so row 0 is sent as 1.
            appDetailParam.setPageCount(position + 1);
            appDetailParam.setPicType(Cache.PIC_TYPE.APP_LIST_SMALL);
            appDetailParam.setIconUrl(itemInfo.getTitle());
            // A fresh MapPath copied from the adapter's own, so setting the current value affects
            // only this navigation.
            MapPath path = new MapPath();
            path.copyFrom(this.mapPath);
            path.setCurrentPathValue(24);
            // The adapter's context must be an Activity, or this cast throws ClassCastException.
            UiManager.getInstance().startActivity(1, 1, appDetailParam, path, (Activity) context);
        }
    }
}
