/*
 * Forwards a row checkbox change to the adapter, then refreshes the counter, the select-all box
 * and the button; it is ignored until the list has loaded.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

final class ItemCheckListener implements CheckChangeListener {

	final AppUninstallFragment fragment;
	
	ItemCheckListener(AppUninstallFragment frag) {
		fragment = frag;
	}
	
	@Override
	public void onItemChecked(boolean isChecked, int position) {
		if (fragment.adapter != null) {
			fragment.adapter.setPositionChecked(position, isChecked);
			fragment.refreshSelection();
		}
	}
}
