/*
 * Watches how far a drag travels vertically on the upgrade list. The start point is kept in the
 * fragment's lastOffset, and each move is compared with scrollThreshold.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags on the upgrade list: a drag down by more than scrollThreshold shows the bottom bar, a drag
 * up hides it once the first row has scrolled away. The list still scrolls as usual.
 */
final class ListTouchListener implements View.OnTouchListener {

	final AppUpgradeFragment fragment;

	ListTouchListener(AppUpgradeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Lifting the finger clears the start point, so the next drag measures from its own
			// first move.
			fragment.lastOffset = 0;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// 0 means no start point yet; the first move records it.
			if (fragment.lastOffset == 0) {
				fragment.lastOffset = event.getY();
			} else if (event.getY() - fragment.lastOffset > fragment.scrollThreshold) {
				fragment.lastOffset = event.getY();
				if (fragment.upgradeList != null && fragment.upgradeList.size() > 0) {
					fragment.showBottomBar();
				}
			} else if (event.getY() - fragment.lastOffset < -fragment.scrollThreshold
					&& fragment.lastPosition > 0) {
				fragment.lastOffset = event.getY();
				fragment.hideBottomBar();
			}
		}
		// false passes every event on to the list's own handling.
		return false;
	}
}
