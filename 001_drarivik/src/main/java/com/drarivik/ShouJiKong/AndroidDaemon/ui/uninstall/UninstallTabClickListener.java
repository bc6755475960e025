/*
 * Handles the button on the empty view. If the fragment's activity has a parent that implements
 * ActionCallback, it reports a tab-show event and asks the parent to switch to tab 2; otherwise
 * the tap does nothing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import android.app.Activity;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ActionCallback;
import com.drarivik.common.kinfoc.KInfocReporter;

final class UninstallTabClickListener implements View.OnClickListener {

	final AppUninstallFragment fragment;

	UninstallTabClickListener(AppUninstallFragment frag) {
		fragment = frag;
	}

	@Override
	public void onClick(View v) {
		if (fragment.getActivity() != null) {
			Activity activity = fragment.getActivity().getParent();
			if (activity != null && activity instanceof ActionCallback) {
				String str = "1_" + fragment.getString(R.string.text_tab_update) + "("
						+ fragment.getString(R.string.text_tab_xnw) + ")";
				KInfocReporter.reportTabShow(str);
				((ActionCallback) activity).switchTab(2);
			}
		}
	}
}
