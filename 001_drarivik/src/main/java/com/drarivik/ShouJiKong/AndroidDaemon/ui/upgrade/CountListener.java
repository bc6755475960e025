/*
 * Receives the count that IgnoredAppFilter.notifyCount forwards.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

public interface CountListener {
	public void onCountChanged(int count);
}
