package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.view.View;

/**
 * Tapping the empty placeholder retries the first-page load.
 */
final class PushListTemplateAct$4 implements android.view.View.OnClickListener {

	final PushListTemplateAct activity;

	@Override
	public final void onClick(View view) {
		activity.loadFirstPage();
	}

	PushListTemplateAct$4(PushListTemplateAct pushlisttemplateact) {
		activity = pushlisttemplateact;
	}
}
