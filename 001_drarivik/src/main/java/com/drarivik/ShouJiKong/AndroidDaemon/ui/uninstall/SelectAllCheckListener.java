/*
 * Applies the select-all box to every row. Before the list loads, a check is undone at once, and
 * the unchecked event this fires then does nothing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import android.widget.CompoundButton;

final class SelectAllCheckListener implements CompoundButton.OnCheckedChangeListener {

	final AppUninstallFragment fragment;

	SelectAllCheckListener(AppUninstallFragment frag) {
		fragment = frag;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (fragment.adapter == null) {
			if (isChecked) {
				fragment.selectAllBox.setChecked(false);
			}
		} else {
			if (isChecked) {
				fragment.adapter.checkAll();
			} else {
				fragment.adapter.clearChecked();
			}
			fragment.refreshSelection();	
		}
	}
}
