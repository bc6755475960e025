/*
 * After root is denied, uninstalls the app's package by name through AppTaskHelper using the
 * listener's context, then shows a short toast; it reads all its state from the AppToggleListener
 * it holds.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.applist;

import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppTaskHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.R;

final class DisableRunnable implements Runnable {

	DisableRunnable(AppToggleListener toggle) {
		this.toggle = toggle;
	}

	@Override
	public final void run() {
		AppTaskHelper.uninstallPackage(toggle.context, toggle.app.getPkname());
		Toast.makeText(toggle.context, R.string.root_denied_uninstall, Toast.LENGTH_SHORT).show();
	}

	final AppToggleListener toggle;
}
