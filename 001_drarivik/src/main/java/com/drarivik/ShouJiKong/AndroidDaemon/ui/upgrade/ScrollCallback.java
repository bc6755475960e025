/*
 * Callback that takes a pair of positions, named first and last.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

public interface ScrollCallback {
	public void onScroll(int first, int last);
}
