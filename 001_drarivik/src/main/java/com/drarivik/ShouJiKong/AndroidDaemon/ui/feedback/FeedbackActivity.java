/*
 * Collects a feedback message and a contact string, keeps both as a draft in AppPrefs between
 * visits, and sends them through KInfocReporter once both are non-blank and a network is
 * available. onCreate restores the draft and wires the header and submit listeners, and onDestroy
 * writes the current field text back. Clearing the fields after a successful send therefore also
 * clears the stored draft. The back key, the header back view and a tap on the title all leave
 * through confirmExit.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.feedback;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.LengthLimitWatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.common.kinfoc.KInfocReporter;

public class FeedbackActivity extends BasicActivity {

	EditText contentEdit;
	EditText contactEdit;
	Button submitButton;

	/**
	 * Shared exit used by the back key and by the header back and title listeners; it hands this
	 * activity to UiManager.finishActivity with 1.
	 */
	final void confirmExit() {
		UiManager manager = UiManager.getInstance();
		manager.finishActivity(1, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.feedback_page);

		contentEdit = (EditText) this.findViewById(R.id.feedback_content_edittext);
		contactEdit = (EditText) this.findViewById(R.id.feedback_contact_edittext);
		submitButton = (Button) this.findViewById(R.id.feedback_submit_btn);

		((TextView)findViewById(R.id.header_top_title)).setText(R.string.text_feedback);

		findViewById(R.id.header_top_back).setOnClickListener(new BackClickListener(this));
		
		findViewById(R.id.header_top_title).setOnClickListener(new TitleClickListener(this));

		// Highlights the header line while the title is pressed. Returning false leaves the event
		// unconsumed, so the TitleClickListener set above still gets the click. On release or
		// cancel, the normal background is put back only when isPointInsideView reports the
		// pointer outside the title.
		findViewById(R.id.header_top_title).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					findViewById(R.id.header_line).setBackgroundResource(R.drawable.touch_title_bg_color);
				} else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && !isPointInsideView(event.getRawX(), event.getRawY(), v)) {
					findViewById(R.id.header_line).setBackgroundResource(R.drawable.title_bg_color);
				}
				return false;
			}

			// Compares the raw event coordinates with bounds built from the view's position in its
			// window and its measured size. Edges count as inside, so a point exactly on the right
			// or bottom edge returns true.
			private boolean isPointInsideView(float x, float y, View view) {
				int location[] = { 0, 0 };
				view.getLocationInWindow(location);
				int left = location[0], top = location[1];
				int right = left + view.getMeasuredWidth(), bottom = top + view.getMeasuredHeight();
				if (y >= top && y <= bottom && x >= left && x <= right) {
					return true;
				}
				return false;
			}
		});

		contentEdit.addTextChangedListener(new LengthLimitWatcher(contentEdit));

		// Restores the draft that onDestroy saved on the previous visit.
		contentEdit.setText(AppPrefs.getString("feedback_content"));
		contactEdit.setText(AppPrefs.getString("feedback_contact"));

		findViewById(R.id.feedback_submit_btn).setOnClickListener(new SubmitClickListener(this));

	}

	@Override
	protected void onDestroy() {
		// Saves whatever the fields hold at teardown. After a successful submit they were emptied
		// first, so the stored draft becomes two empty strings.
		AppPrefs.putString2("feedback_content", contentEdit.getText().toString());
		AppPrefs.putString2("feedback_contact", contactEdit.getText().toString());
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed;

		switch (keyCode) {
		// Back is consumed and routed through confirmExit instead of the default key handling.
		case KeyEvent.KEYCODE_BACK:
			confirmExit();
			consumed = true;
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}

		return consumed;
	}

	static final class BackClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			activity.confirmExit();
		}
	
		BackClickListener(FeedbackActivity feedbackactivity) {
			activity = feedbackactivity;
		}

		final FeedbackActivity activity;
	
	}

	static final class TitleClickListener implements android.view.View.OnClickListener {

		final FeedbackActivity activity;

		@Override
		public final void onClick(View view) {
			activity.confirmExit();
		}

		TitleClickListener(FeedbackActivity feedbackactivity) {
			activity = feedbackactivity;
		}
	}

	static final class SubmitClickListener implements android.view.View.OnClickListener {

		final FeedbackActivity activity;

		@Override
		public final void onClick(View view) {
			// Content is checked first, then contact, then connectivity, and only the first
			// failing check shows its toast. Text made only of whitespace, such as three spaces,
			// trims to empty and counts as missing.
			if (activity.contentEdit.getText().toString().equals("") || activity.contentEdit.getText().toString().trim().equals("")) {
				BasicActivity.showToast(R.string.feedback_no_content);
			} else {
				if (activity.contactEdit.getText().toString().equals("") || activity.contactEdit.getText().toString().trim().equals(""))
					BasicActivity.showToast(R.string.feedback_no_contact);
				else if (NetworkUtil.isNetworkAvailable(activity)) {
					// Marks the button as submitted and unclickable before the report is sent.
					activity.submitButton.setText(R.string.feedback_submited);
					activity.submitButton.setClickable(false);
					activity.submitButton.setBackgroundResource(R.drawable.submited_btn);

					KInfocReporter.reportFeedback(activity.contactEdit.getText().toString(), activity.contentEdit.getText().toString());
					BasicActivity.showToast(R.string.feedback_submit_success);
					// Fields are cleared before confirmExit so that onDestroy stores empty drafts
					// instead of the sent text.
					activity.contentEdit.setText("");
					activity.contactEdit.setText("");
					activity.confirmExit();

				} else {
					BasicActivity.showToast(R.string.network_connect_error);
				}
			}
		}

		SubmitClickListener(FeedbackActivity feedbackactivity) {
			activity = feedbackactivity;
		}
	}
}
