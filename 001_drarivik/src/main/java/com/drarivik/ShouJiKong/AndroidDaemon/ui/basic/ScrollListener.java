/*
 * Receives PullDownView's list scroll events: positions only in pinned-header mode, state changes
 * always.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.widget.AbsListView;

public interface ScrollListener {
	public void onScrolled(AbsListView view, int currentPosition);

	public void onScrollStateChanged(AbsListView view, int scrollState);
}
