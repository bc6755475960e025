/*
 * Holds one grid row's views so that CatalogGridAdapter.getView can reach them through the row's
 * tag: two icon-and-name cells, the title header, the content area and the divider.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.view.View;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

final class CatalogViewHolder {
    /**
     * 第一个Item View
     */
    AppIconImageView iconView;
    TextView nameView;
    /**
     * 第二个Item View
     */
    TextView secondNameView;
    AppIconImageView secondIconView;
    /**
     * 头菜单
     */
    TextView titleView;
    View contentView;
    /**
     * 分割线
     */
    View dividerView;

    CatalogViewHolder(final CatalogGridAdapter catalogGridAdapter) {
        this.adapter = catalogGridAdapter;
    }

    final CatalogGridAdapter adapter;
}
