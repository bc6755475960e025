/*
 * Reacts to an engine callback for the upgrade data. When the engine finishes, the listener passes
 * the adapter's upgradeApps list to AppUpgradeManager2.syncUpgradeList and then redraws the
 * adapter. onStart does nothing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.EngineListener;

final class UpgradeListSyncListener implements EngineListener
{
	private final NormalAppAdapter	adapter;

	UpgradeListSyncListener(final NormalAppAdapter f)
	{
		adapter = f;
	}

	@Override
	public final void onFinish()
	{
		AppUpgradeManager2.getInstance().syncUpgradeList(adapter.upgradeApps);
		// The redraw comes after the sync call returns, so whatever that call changed in
		// upgradeApps is what the rows show.
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onStart()
	{
	}
}
