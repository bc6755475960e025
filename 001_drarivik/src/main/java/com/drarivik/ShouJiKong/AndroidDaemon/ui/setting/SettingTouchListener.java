/*
 * Mirrors touches on the settings title onto the back button's pressed state, so tapping the title
 * looks like pressing back. It returns false, so the title's click still fires.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.setting;

import android.view.MotionEvent;
import android.view.View;

final class SettingTouchListener implements View.OnTouchListener {
	final SettingActivity activity;

	SettingTouchListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionevent) {
		// Action 1 is MotionEvent.ACTION_UP and action 0 is ACTION_DOWN; other actions leave the
		// state unchanged.
		if (motionevent.getAction() == 1)
			activity.backButton.setPressed(false);
		else if (motionevent.getAction() == 0)
			activity.backButton.setPressed(true);
		return false;
	}
}
