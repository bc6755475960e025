package com.drarivik.ShouJiKong.AndroidDaemon.ui.feedback;

import android.view.View;

/**
 * Tapping the header title also exits, the same as back.
 */
final class FeedbackActivity$2 implements android.view.View.OnClickListener {

	final FeedbackActivity activity;

	@Override
	public final void onClick(View view) {
		activity.confirmExit();
	}

	FeedbackActivity$2(FeedbackActivity feedbackactivity) {
		activity = feedbackactivity;
	}
}
