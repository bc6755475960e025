/*
 * Handles taps on the bottom bar's update button and picks the action from the button's current
 * label, which applyDownloadStates sets.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.R;

final class UpdateButtonClickListener implements View.OnClickListener {
	
	final AppUpgradeFragment fragment;
	
	UpdateButtonClickListener(AppUpgradeFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * 点击一键更新，或批量暂停，或显示更多下拉项
	 */
	@Override
	public final void onClick(View view) {
		if (fragment.adapter != null) {
			// Any label other than update-all, such as pause-all, opens the more menu instead of
			// starting a batch update.
			if (fragment.updateButton.getText().equals(fragment.getResources().getString(R.string.upgrade_recommend_update_all))) {
				AppUpgradeFragment.updateAllPending = true;
				fragment.adapter.onBatchClick(0, fragment.updateButton);
			} else {
				fragment.adapter.showMoreMenu(fragment.updateButton);
			}
		}
	}
	
}
