/*
 * After root is granted, disables the dialog button and relabels it as uninstalling, then
 * uninstalls the app bean through AppTaskHelper and shows a toast. A null app skips everything,
 * while a null button only skips the relabel.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.applist;

import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppTaskHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.R;

final class EnableRunnable implements Runnable {

	EnableRunnable(AppToggleListener toggle) {
		this.toggle = toggle;
	}

	@Override
	public final void run() {
		if (toggle.app != null) {
			if (toggle.button != null) {
				toggle.button.setText(R.string.root_uninstalling_button);
				toggle.button.setEnabled(false);
			}
			AppTaskHelper.uninstallApp(toggle.context, toggle.app, null);
			Toast.makeText(toggle.context, R.string.root_granted_uninstall, Toast.LENGTH_SHORT).show();
		}
	}


	final AppToggleListener toggle;
}
