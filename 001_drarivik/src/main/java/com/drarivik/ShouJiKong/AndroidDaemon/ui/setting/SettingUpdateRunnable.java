/*
 * Runs after the popup's remaining delay to finish a scan that found no newer version. It shows
 * the up-to-date toast and dismisses the popup, logging any exception from dismissal instead of
 * letting it propagate. The activity is reached through the callback's field.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.setting;

import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.R;

final class SettingUpdateRunnable implements Runnable {
	final SettingUpdateCallback callback;

	SettingUpdateRunnable(SettingUpdateCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		SettingActivity activity = callback.activity;
		Toast.makeText(activity.getApplicationContext(),
				activity.getResources().getString(R.string.update_lastest_info),
				Toast.LENGTH_SHORT).show();
		if (activity.updateDialog != null)
			try {
				activity.updateDialog.dismiss();
			} catch (Exception e) {
				Logger.error("SettingActivity", e);
			}
	}
}
