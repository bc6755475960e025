/*
 * Two view references that spare a reused cell from looking up its child views again.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

/**
 * The views of one related-app cell, kept in the cell's tag by RecommendAdapter.
 */
final class ItemViewHolder {
    AppIconImageView icon;
    TextView title;
}
