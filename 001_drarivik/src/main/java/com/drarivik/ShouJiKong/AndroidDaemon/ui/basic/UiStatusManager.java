/*
 * A lazily created singleton that ties an upgrade check the user asked for to a single toast. The
 * caller sets userTriggered and then calls checkUpdate, which asks AppUpgradeManager2 to load.
 * When a count comes back through updateUpgradeNum, the flag is cleared and the toast is posted
 * through UiManager. resume clears the flag, so a result still pending stays silent.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

import android.widget.Toast;

/**
 * The app-upgrade check the user asks for in the settings, and its answer: the number of apps
 * that can be upgraded, which the upgrade component reports after every check.
 */
public final class UiStatusManager {
	private static UiStatusManager instance = null;

	/**
	 * True only between a user's request and the first count that follows it.
	 */
	private boolean userTriggered = false;

	public static synchronized UiStatusManager getInstance() {
		if (instance == null) {
			instance = new UiStatusManager();
		}
		return instance;
	}

	public final void setUserTriggered(boolean userTriggered) {
		this.userTriggered = userTriggered;
	}

	public final void checkUpdate() {
		// This does not set userTriggered; a caller that wants the result shown sets it first.
		AppUpgradeManager2.getInstance().loadData(-1, false);
	}

	/**
	 * Called from the upgrade component with each new count. Only the answer to a check the user
	 * asked for is shown, once.
	 */
	public final void updateUpgradeNum(final int num) {
		if (!userTriggered) {
			return;
		}
		// Cleared before the post, so a second count that arrives before the toast appears is
		// ignored.
		userTriggered = false;
		UiManager.getInstance().postRunnable(new Runnable() {
			@Override
			public void run() {
				// A count of zero or less shows the no-upgrades text. Example: 3 fills 3 into the
				// count text.
				String text = num > 0
						? DaemonApplication.instance.getString(R.string.upgrade_apps_count, num)
						: DaemonApplication.instance.getString(R.string.no_upgradable_apps);
				BasicActivity.showToast(text, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * The app has left the screen: a check still under way is no longer shown when it ends.
	 */
	public final void resume() {
		userTriggered = false;
	}
}
