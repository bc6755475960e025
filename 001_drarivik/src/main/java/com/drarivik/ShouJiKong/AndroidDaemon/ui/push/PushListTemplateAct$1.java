package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

/**
 * Tapping the title closes the page, the same as the back button and the back key.
 */
final class PushListTemplateAct$1 implements android.view.View.OnClickListener {

	final PushListTemplateAct activity;

	@Override
	public final void onClick(View view) {
		UiManager uimanager = UiManager.getInstance();
		uimanager.finishActivity(1, activity);
	}

	PushListTemplateAct$1(PushListTemplateAct pushlisttemplateact) {
		activity = pushlisttemplateact;
	}
}
