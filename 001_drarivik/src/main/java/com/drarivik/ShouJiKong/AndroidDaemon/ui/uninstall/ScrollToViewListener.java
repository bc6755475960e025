package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import android.graphics.Rect;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;

/**
 * When a row resizes, scrolls by bottom + removingOffset - tabBarHeight if that is positive:
 * bottom 900, offset 40, bar 120 gives 820 px.
 */
final class ScrollToViewListener implements SizeChangeListener {

	final AppUninstallFragment fragment;
	
	ScrollToViewListener(AppUninstallFragment frag) {
		fragment = frag;
	}
	
	@Override
	public void onItemResized(View view, int removingOffset) {
		if (fragment.adapter != null && fragment.listView != null) {
			Rect rect = new Rect();
			view.getGlobalVisibleRect(rect);
			
			int delta = rect.bottom + removingOffset - MainTabActivity.tabBarHeight;
			if (delta > 0) {
				fragment.listView.smoothScrollBy(delta, 0);
			}
		}
	}
}
