/*
 * Runs when the bar's fade-in ends. It makes the bottom bar visible and the update button
 * clickable again, undoing what HideOnAnimationEndListener set.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.view.View;
import android.view.animation.Animation;

final class ShowOnAnimationEndListener implements Animation.AnimationListener {

	final AppUpgradeFragment fragment;
	
	ShowOnAnimationEndListener(AppUpgradeFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		fragment.updateButton.setClickable(true);
		fragment.bottomBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}
	
}
