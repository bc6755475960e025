/*
 * Scrolls the upgrade list after a row changes height so that the row's bottom stays above the tab
 * bar line. When the row is taller than AppManagerActivity.distanceToBottom, it brings the row's
 * top up to the content offset instead.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.graphics.Rect;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.AppManagerActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.SizeChangeListener;

final class ScrollToVisibleListener implements SizeChangeListener {
	
	final AppUpgradeFragment fragment;
	
	ScrollToVisibleListener(AppUpgradeFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onItemResized(View view, int heightDelta) {
		if (fragment.adapter != null && fragment.listView != null) {
			Rect rect = new Rect();
			view.getGlobalVisibleRect(rect);
			// Example: with top 700, bottom 900, growth 200 and tabBarHeight 1000, delta is 100.
			// If the new height of 400 fits within distanceToBottom, the list scrolls by 100.
			int delta = rect.bottom + heightDelta - MainTabActivity.tabBarHeight;
			if (delta > 0) {
				if (rect.bottom - rect.top + heightDelta > AppManagerActivity.distanceToBottom) {
					int moveUpDelta = rect.top - AppManagerActivity.contentOffset;
					if (moveUpDelta > 0) {
						delta = moveUpDelta;
					} else {
						// item在可视范围内
						return;
					}
				}
				fragment.listView.smoothScrollBy(delta, 0); // 考虑布局变化
			}
		}
	}
	
}
