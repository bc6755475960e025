/*
 * Contract for binders that report a view type per position and fill views.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.view.View;

public interface ViewBinder {
	public abstract int getViewType(int position);

	public abstract void bindView(View view, int position);
}
