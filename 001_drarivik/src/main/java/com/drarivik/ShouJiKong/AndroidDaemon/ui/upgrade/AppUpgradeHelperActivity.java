/*
 * Hosts AppUpgradeFragment in the content view and keeps a static flag that tells whether this
 * screen is resumed.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.os.Bundle;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;

/**
 * Screen 17, the upgrade helper: the list of upgrades and patches on a screen of its own.
 */
public class AppUpgradeHelperActivity extends BasicActivity {

	/**
	 * True while the screen is in front; the home list then leaves the upgrade helper's record alone.
	 */
	public static boolean isShowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs only on a fresh start. After recreation the fragment manager restores the existing
		// fragment, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new AppUpgradeFragment()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShowing = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared after super.onPause, so the flag is false whenever the activity is paused.
		isShowing = false;
	}
}
