/*
 * A click handler whose onClick is empty; it holds its adapter, but onClick does not read it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.view.View;

/**
 * Click listener of NormalAppAdapter's header rows. It takes the tap, so a header opens no app.
 */
final class HeaderClickListener implements View.OnClickListener {
	final NormalAppAdapter adapter;

	HeaderClickListener(NormalAppAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
	}
}
