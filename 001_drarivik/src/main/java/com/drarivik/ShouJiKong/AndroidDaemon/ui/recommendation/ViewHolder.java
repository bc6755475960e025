/*
 * Per-row cache stored as a row view's tag by NeedListAppAdapter.getView, holding the item view,
 * its action button and two panels.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.view.View;
import android.widget.Button;

final class ViewHolder {
    NeedAppItemView itemView;
    Button actionButton;
    View badgeView;
    View progressView;
    final NeedListAppAdapter adapter;
    ViewHolder(NeedListAppAdapter adapter){
        this.adapter = adapter;
    }
}
