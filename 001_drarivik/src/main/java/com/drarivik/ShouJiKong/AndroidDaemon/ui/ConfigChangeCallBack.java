/*
 * Declares one no-argument callback, onConfigChange, for implementers to receive notifications.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

public interface ConfigChangeCallBack{
	public void onConfigChange();
}
