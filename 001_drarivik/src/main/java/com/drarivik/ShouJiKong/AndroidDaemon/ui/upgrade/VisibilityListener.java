/*
 * Callback that takes a single shown-or-hidden flag.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

public interface VisibilityListener {
	public void onVisibilityChanged(boolean isVisible);
}
