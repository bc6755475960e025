/*
 * Walks from a container up through its ViewGroup ancestors and turns off child clipping at each
 * level. The walk stops at the window's decor view or at the first parent that is not a ViewGroup.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.AppActionCallback;

/**
 * Readies a screen for the icon that ImageAnimator flies from a row down to the tab bar.
 */
public final class LayoutHelper {

	/**
	 * The flying icon sits in container, so container and every parent up to the window stop
	 * clipping their children; the icon then shows over the rest of the screen on its way.
	 */
	public static void prepareAnimationLayer(ViewGroup container, Activity activity, AppActionCallback callback) {
		View root = activity.getWindow().getDecorView();
		ViewGroup group = container;
		while (group != null) {
			group.setClipChildren(false);
			// setClipChildren runs before this test, so the decor view itself also stops clipping
			// before the loop ends.
			if (group == root || !(group.getParent() instanceof ViewGroup)) {
				break;
			}
			group = (ViewGroup) group.getParent();
		}
	}
}
