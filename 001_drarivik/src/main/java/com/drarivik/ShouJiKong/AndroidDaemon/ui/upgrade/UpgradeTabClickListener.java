/*
 * Handles the button in the empty view. When the parent of the hosting activity implements
 * ActionCallback, it reports a tab-show event and switches that parent to tab 2. Nothing happens
 * when the fragment is detached or the parent is missing or of another type.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.app.Activity;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ActionCallback;
import com.drarivik.common.kinfoc.KInfocReporter;

final class UpgradeTabClickListener implements View.OnClickListener {

	final AppUpgradeFragment fragment;
	
	UpgradeTabClickListener(AppUpgradeFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View v) {
		if (fragment.getActivity() != null) {
			Activity context = fragment.getActivity().getParent();
			if (context != null && context instanceof ActionCallback) {
				String tabName = fragment.getString(R.string.main_tab_manage) + "("
						+ fragment.getString(R.string.app_update) + ")";
				KInfocReporter
						.reportTabShow("1_" + tabName);
				((ActionCallback) context).switchTab(2);
			}
		}
	}

}
