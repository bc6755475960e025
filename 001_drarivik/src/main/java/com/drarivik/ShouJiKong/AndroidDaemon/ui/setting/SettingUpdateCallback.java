/*
 * Listens to UpgradeController during a scan started from settings and drives the activity's
 * UpdateCheckPopup by state. State 1 shows the checking popup. States 2 and 4 end the scan and
 * either offer a newer version or report that the app is current, after any remaining popup delay.
 * State 3 ends with a connection-error toast, and state 8 only ends the scan.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.setting;

import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.UpgradeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.UpgradeInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UpdateCheckPopup;

final class SettingUpdateCallback implements UpgradeListener {
	final SettingActivity activity;

	SettingUpdateCallback(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onUpgradeStateChanged(int state, final UpgradeInfo info) {
		switch (state) {
		case 1:
			if (activity.updateDialog == null)
				activity.updateDialog = new UpdateCheckPopup(activity);
			activity.updateDialog.showChecking();
			break;
		case 2:
		case 4:
			activity.unregisterCallback();
			// With null info nothing is shown, and the popup stays as it was.
			if (info != null) {
				// The update is offered only when the retry count is non-zero and the version code
				// beats the installed one. For example, 12 against an installed 11 shows it, while
				// 11 falls through to the up-to-date path.
				if (info.getRetryCount() != 0
						&& info.getVersionCode() > ScreenUtil.getPackageInfo(
								activity.getApplicationContext()).versionCode) {
					if (activity.updateDialog == null)
						activity.updateDialog = new UpdateCheckPopup(activity);
					activity.updateDialog.showUpdate(info);
					break;
				}
				// If the popup still has time left, the toast and dismiss move to a delayed
				// SettingUpdateRunnable instead of running now.
				long delay = 0L;
				if (activity.updateDialog != null)
					delay = activity.updateDialog.getRemainingDelay();
				if (delay > 0L) {
					UiManager.getInstance().postRunnableDelayed(
							new SettingUpdateRunnable(this), delay);
					break;
				}
				Toast.makeText(activity.getApplicationContext(),
						activity.getResources().getString(R.string.update_lastest_info),
						Toast.LENGTH_SHORT).show();
				if (activity.updateDialog != null)
					try {
						activity.updateDialog.dismiss();
					} catch (Exception e) {
						Logger.error("SettingActivity", e);
					}
			}
			break;
		case 3:
			activity.unregisterCallback();

			Toast
					.makeText(
							activity.getApplicationContext(),
							activity.getResources().getString(
									R.string.update_connectionerror),
							Toast.LENGTH_SHORT).show();
			if (activity.updateDialog != null)
				activity.updateDialog.dismiss();
			break;

		case 8:
			activity.unregisterCallback();
			break;
		default:
			break;
		}
	}

	@Override
	public int getState() {
		return 2;
	}

}
