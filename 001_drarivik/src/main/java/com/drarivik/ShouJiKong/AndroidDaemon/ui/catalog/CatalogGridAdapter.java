/*
 * Shows catalog entries two per row: each row view holds a first and a second icon-plus-name cell,
 * and row 0 also shows an all-apps title. setItems stores the entry list and notifies the list,
 * getCount turns the entry count into rows, and getView maps row n to entries 2n and 2n+1, calling
 * bindItem for each. bindItem either shows a fixed background or requests the icon through
 * ImageLoader with an AppIconLoadCallback. It also attaches an AppClickListener that opens the
 * entry's sub-catalog.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model.CatalogEntry;
import com.drarivik.common.kinfoc.Path;

import java.util.ArrayList;
import java.util.List;

public final class CatalogGridAdapter extends CatalogListAdapter implements View.OnClickListener, ViewBinder {
   
    /**
     * context, columns, pathA and pathB are package-visible because AppClickListener reads them on
     * a tap; columns is forwarded as the catalog value.
     */
    public CatalogGridAdapter(Context context, int columns, Path pathA, Path pathB) {
        this.context = context;
        this.columns = columns;
        this.pathA = pathA;
        this.pathB = pathB;
    }

    @Override
    public final void bindView(View view, int type) {
        // Sets the all-apps title on the given view when the string is non-empty; the type
        // argument is not used.
        String text = context.getString(R.string.all_app);
        if (!TextUtils.isEmpty(text)) {
            TextView textView = (TextView) view.findViewById(R.id.activity_detail_title_content);
            textView.setText(text);
        }
    }

    @Override
    public final void clear() {
        if (this.items != null) {
            this.items.clear();
            // Because setItems keeps the caller's list itself, this also empties that list;
            // afterwards getCount returns 0 and getItem returns null until setItems runs again.
            this.items = null;
        }
    }

    private void bindItem(CatalogEntry entry, AppIconImageView iconView, TextView textView) {
        // 图标
        String iconUrl = entry.getIconUrl();
        String imageUrl = BitmapUtil.buildImageUrl(iconUrl, entry.getDescription());
        AppIconLoadCallback listener = null;
        // When image display is off and networkType is 1 or 2, the cell gets a fixed background
        // and no load is requested; the view id and callback are left unset in that branch.
        if (!AppPrefs.isImgDisplay() && (ConnectionChangedReceiver.networkType == 1 || ConnectionChangedReceiver.networkType == 2)) {
            iconView.setImageResource(R.drawable.secondicon_bg);
            Logger.debug("NormalCatalogAdapter", "net is 2g or 3g ,don't load image!");
        } else {
            // The sort order becomes the view id, which AppIconLoadCallback.isLoaded compares to
            // tell whether the view still belongs to this entry.
            iconView.setId(entry.getSortOrder());
            int pageId = -1;
            if (context instanceof BasicActivity) {
                // pageId stays -1 unless the context is a BasicActivity.
                pageId = ((BasicActivity) context).getPageId();
            }
            listener = new AppIconLoadCallback(this, iconView, entry, pageId);
            // A cached bitmap comes back at once; otherwise a placeholder is shown and the
            // callback applies the bitmap later. loadImages is the flag from CatalogListAdapter.
            CachedBitmap cacheBitmap = ImageLoader.getInstance().loadImageById(pageId, imageUrl, entry.getSortOrder(), Cache.PIC_TYPE.CATALOG, listener, loadImages);
            if (null != cacheBitmap) {
                iconView.setCachedBitmap(entry.getSortOrder(), cacheBitmap, pageId);
            } else {
                iconView.setImageResource(R.drawable.app_icon_placeholder);
            }
        }
        // 名称
        String name = entry.getName();
        textView.setText(name);
        // A new listener on every bind, so a recycled row opens the entry it currently shows.
        textView.setOnClickListener(new AppClickListener(this, entry));
        textView.setEnabled(true);
    }

    /**
     * 添加到列表中
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void setItems(ArrayList<?> entries) {
        // The instanceof test holds only for a non-null list, so null is ignored and the current
        // items are kept; the list is stored by reference.
        if (entries != null && entries instanceof ArrayList) {
            this.items = (List<CatalogEntry>) entries;
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getViewType(int position) {
        // Type 0 for an empty adapter or a negative position, 1 otherwise; position is not
        // compared with the count.
        if (getCount() == 0 || position < 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public final int getCount() {
        // 空数据返回0
        if (this.items == null || this.items.size() == 0) {
            return 0;
        }
        // 奇数的需要补齐
        int count;
        int totalCount = this.items.size();
        // Rounds up to whole rows of GAME_COLUMNS (2): 5 entries give 5/2+1 = 3 rows, a single
        // entry gives 2/2 = 1 row, and 4 entries give 4/2 = 2 rows.
        if (totalCount % 2 != 0) {
            if (GAME_COLUMNS < totalCount) {
                count = (totalCount / GAME_COLUMNS) + 1;
            } else {
                count = 2 / GAME_COLUMNS;
            }
        } else {
            count = (totalCount / GAME_COLUMNS);
        }
        return count;
    }

    @Override
    public final Object getItem(final int position) {
        // position here is an entry index, not a row; null for an index at or past the end, which
        // getView uses to spot a missing second cell.
        if (this.items == null || this.items.size() == 0 || position >= this.items.size()) {
            return null;
        }
        return this.items.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CatalogViewHolder viewHolder;
        if (convertView == null) {
            // Inflates only when no recycled view is given; the holder is stored as the tag so
            // later binds skip the findViewById lookups.
            convertView = View.inflate(this.context, R.layout.game_item, null);
            // 初始化控件
            viewHolder = new CatalogViewHolder(this);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.activity_detail_title_content);
            // 第一个图标
            viewHolder.iconView = (AppIconImageView) convertView.findViewById(R.id.secondicon_game_pic);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.secondicon_game_name);
            // 第二个图标
            viewHolder.secondIconView = (AppIconImageView) convertView.findViewById(R.id.game_pic);
            viewHolder.secondNameView = (TextView) convertView.findViewById(R.id.game_name);
            
            viewHolder.dividerView = convertView.findViewById(R.id.game_divider);
            // 标题区域
            viewHolder.contentView = convertView.findViewById(R.id.item_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CatalogViewHolder) convertView.getTag();
        }
        
        // Only row 0 shows the all-apps title; other rows hide it and make the content area
        // visible.
        if (position == 0) {
            // 标题
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setOnClickListener(this);
            String titleText = this.context.getString(R.string.all_app);
            viewHolder.titleView.setText(titleText);
        } else {
            viewHolder.titleView.setVisibility(View.GONE);
            viewHolder.contentView.setVisibility(View.VISIBLE);
        }
        
        // Reset on every bind because a recycled row may have had its second icon hidden for an
        // odd last cell.
        viewHolder.dividerView.setVisibility(View.VISIBLE);
        viewHolder.secondIconView.setVisibility(View.VISIBLE);
        // 第一个图标
        Object item = getItem(position * GAME_COLUMNS);
        if ((item instanceof CatalogEntry) && item != null) {
            bindItem((CatalogEntry) item, viewHolder.iconView, viewHolder.nameView);
        }
        // 第二个图标
        item = getItem(position * GAME_COLUMNS + 1);
        if (item != null) {
            if (item instanceof CatalogEntry) {
                bindItem((CatalogEntry) item, viewHolder.secondIconView, viewHolder.secondNameView);
            }
        } else {// 奇数时，最后一个补空白
            // With 5 entries, row 2 asks for entry 5, gets null, and its second cell is hidden,
            // emptied and made unclickable.
            viewHolder.secondIconView.setVisibility(View.INVISIBLE);
            viewHolder.secondNameView.setText("");
            viewHolder.secondNameView.setOnClickListener(null);
            viewHolder.secondNameView.setEnabled(false);
        }
        return convertView;
    }

    /**
     * Clicks on the row 0 title arrive here and do nothing.
     */
    @Override
    public void onClick(View v) {
    }

    Context context;
    Path pathA, pathB;
    int columns;
    /**
     * Entries per row, used by getCount and by the index math in getView.
     */
    private static final int GAME_COLUMNS = 2;
    /**
     * Null until setItems; clear sets it back to null.
     */
    private List<CatalogEntry> items = null;
}
