/*
 * Lets the owner of ScrollOverListView take each phase of a touch and start paging.
 * ScrollOverListView calls tryLoadMore only on an upward move while the last row is visible.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.view.MotionEvent;

/**
 * Touch events ScrollOverListView hands to its owner before it handles them itself. A true result
 * consumes the event.
 */
public interface CountListener
{
	public boolean onTouchDown(MotionEvent event);
	public boolean onTouchMove(MotionEvent event);
	public boolean onTouchUp();

	/**
	 * Called when the list is pulled up past its last row; true when a load has started.
	 */
	public boolean tryLoadMore();
}
