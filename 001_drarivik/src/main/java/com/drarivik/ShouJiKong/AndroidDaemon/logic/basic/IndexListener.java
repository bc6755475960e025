/*
 * Callback notified with the new index when a position changes.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

public interface IndexListener {
	public abstract void onPositionChanged(int index);
}
