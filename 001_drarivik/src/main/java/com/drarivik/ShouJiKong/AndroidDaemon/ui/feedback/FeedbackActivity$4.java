package com.drarivik.ShouJiKong.AndroidDaemon.ui.feedback;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.common.kinfoc.KInfocReporter;

final class FeedbackActivity$4 implements android.view.View.OnClickListener {

	final FeedbackActivity activity;

	@Override
	public final void onClick(View view) {
		// Whitespace-only text counts as empty. Content is checked before contact, so only one
		// toast is shown per tap.
		if (activity.contentEdit.getText().toString().equals("") || activity.contentEdit.getText().toString().trim().equals("")) {
			BasicActivity.showToast(R.string.feedback_no_content);
		} else {
			if (activity.contactEdit.getText().toString().equals("") || activity.contactEdit.getText().toString().trim().equals(""))
				BasicActivity.showToast(R.string.feedback_no_contact);
			else if (NetworkUtil.isNetworkAvailable(activity)) {
				// The button is made unclickable before reporting, so a second tap cannot send the
				// same feedback again.
				activity.submitButton.setText(R.string.feedback_submited);
				activity.submitButton.setClickable(false);
				activity.submitButton.setBackgroundResource(R.drawable.submited_btn);

				KInfocReporter.reportFeedback(activity.contactEdit.getText().toString(), activity.contentEdit.getText().toString());
				BasicActivity.showToast(R.string.feedback_submit_success);
				// Clearing before exit makes onDestroy store empty drafts instead of the text just
				// sent.
				activity.contentEdit.setText("");
				activity.contactEdit.setText("");
				activity.confirmExit();

			} else {
				BasicActivity.showToast(R.string.network_connect_error);
			}
		}
	}

	FeedbackActivity$4(FeedbackActivity feedbackactivity) {
		activity = feedbackactivity;
	}
}
