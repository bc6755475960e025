/*
 * Runs when the bar's fade-out ends. It hides the bottom bar and makes the update button
 * unclickable, because fill-after alpha alone would leave an invisible bar that still takes taps.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.view.View;
import android.view.animation.Animation;

final class HideOnAnimationEndListener implements Animation.AnimationListener {
	
	final AppUpgradeFragment fragment;
	
	HideOnAnimationEndListener(AppUpgradeFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		fragment.updateButton.setClickable(false);
		fragment.bottomBar.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}
	
}
