/*
 * Holds the views of one catalog row so TagCatalogAdapter.getView can reuse a recycled row without
 * looking them up again.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.view.View;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

final class ViewHolder {

	final TagCatalogAdapter adapter;
	TextView titleView;
	TextView descriptionView;
	AppIconImageView iconView;
	View topDivider;
	View bottomDivider;

	ViewHolder(TagCatalogAdapter adapter) {
		this.adapter = adapter;
	}

}
