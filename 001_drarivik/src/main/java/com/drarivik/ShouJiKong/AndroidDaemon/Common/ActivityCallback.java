/*
 * Receives two boolean search filter choices made in a dialog.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

/**
 * Takes the choices of DialogUtil.showSearchOptionsDialog.
 */
public interface ActivityCallback {
	public void setFilter(boolean officialOnly, boolean noAds);
}
