/*
 * Limits an EditText to mMax characters and shows the remaining count in an optional TextView.
 * onTextChanged updates the counter before afterTextChanged trims the overflow, and the deletion
 * fires the watcher again so the counter is refreshed.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class CountWatcher implements TextWatcher 
{
	CharSequence temp;
	TextView mTextOut = null;
	EditText mContent = null;
	int mMax;

	public CountWatcher(EditText content, int max, TextView textOut) {
		mContent = content;
		mMax = max;
		mTextOut = textOut;
	}

	@Override
	public void afterTextChanged(Editable paramEditable) {
		final int num = paramEditable.length();
		// For example, with mMax 10, text grown to 13 characters has indices 10 to 13 deleted,
		// keeping the first 10.
		if (num > mMax) {
			int nStart = mMax;
			int nEnd = num;
			paramEditable.delete(nStart, nEnd);

		}
	}

	@Override
	public void beforeTextChanged(CharSequence paramCharSequence,
			int paramInt1, int paramInt2, int paramInt3) {
		temp = paramCharSequence;
	}

	@Override
	public void onTextChanged(CharSequence paramCharSequence, int paramInt1,
			int paramInt2, int paramInt3) {
		if (mTextOut != null) {
			// The counter can briefly show a negative value, such as -3, until the trim fires the
			// watcher again.
			mTextOut.setText(String.valueOf(mMax - paramCharSequence.length()));
		}
	}
}
