/*
 * A single callback with no arguments; it carries no detail of what changed.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

/**
 * Told by PushRecordManager when the push records have changed.
 */
public interface DataChangeListener {
	void onDataChanged();
}
