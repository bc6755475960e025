package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

/**
 * Header back button; uses the same finish call as the back key.
 */
final class PushListTemplateAct$2 implements android.view.View.OnClickListener {

	final PushListTemplateAct activity;

	@Override
	public final void onClick(View view) {
		UiManager uiM = UiManager.getInstance();
		uiM.finishActivity(1, activity);
	}

	PushListTemplateAct$2(PushListTemplateAct pushlisttempl) {
		activity = pushlisttempl;
	}
}
