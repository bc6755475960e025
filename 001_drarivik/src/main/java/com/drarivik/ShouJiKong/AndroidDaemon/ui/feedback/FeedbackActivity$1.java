package com.drarivik.ShouJiKong.AndroidDaemon.ui.feedback;

import android.view.View;

/**
 * Header back button; exits through confirmExit like the back key.
 */
final class FeedbackActivity$1 implements View.OnClickListener {
	@Override
	public final void onClick(View v) {
		activity.confirmExit();
	}
	
	FeedbackActivity$1(FeedbackActivity feedbackactivity) {
		activity = feedbackactivity;
	}

	final FeedbackActivity activity;
	
}
