/*
 * Applies one download broadcast to the adapter's list of app beans. The listener keeps no state
 * of its own; it only reads and changes adapter.apps and reads adapter.context. For each matching
 * bean it stores the progress and type, and for types 3 and -2 it also compares against the
 * version installed now. The list is then redrawn unless the detail screen is in front.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;

final class AppProgressListener implements DownloadProgressListener
{
	/**
	 * Set once in the constructor; every broadcast reads its apps list and context through it.
	 */
	private final NormalAppAdapter	adapter;

	AppProgressListener(final NormalAppAdapter f)
	{
		adapter = f;
	}

	/**
	 * Matches a bean by id, unless id is -1, or by a non-empty package name. Every matching bean
	 * is updated, because the loop does not stop at the first match.
	 */
	@Override
	public final void onDownloadProgress(int progress, String pkgName,
			int id, int type)
	{
		// A null list means nothing has been loaded yet, so the broadcast changes nothing.
		if (adapter.apps != null)
		{
			for (ListAppBean app : adapter.apps)
			{
				// Null entries are skipped; a null or empty pkgName matches nothing by name, so a
				// broadcast with id -1 and no package name updates no bean.
				if (app != null && ((id != -1 && app.getId() == id)
						|| (pkgName != null && pkgName.length() > 0 && pkgName
								.equals(app.getPkname()))))
				{
					app.setTempprogressdata(progress);

					// The type is stored before the checks below, so the -2 branch can later
					// overwrite it with 3.
					app.setDownLoadType(type);

					// For type 3, the bean's version code is refreshed from what is now installed.
					if (type == 3)
					{
						// The installed version is read through the application instance, so this
						// works even when the adapter's context is not an activity.
						int versionCode = ScreenUtil.getVersionCode(
								app.getPkname(), DaemonApplication.instance);

						app.setVersioncode(versionCode);

						if (ApkPathHelper.debugMode)
						{
							BasicActivity.showToast(adapter.context
									.getString(R.string.drarivik_download_success2,
											app.getName()), Toast.LENGTH_SHORT);
						}
					}
					else if (type == -2)
					{
						int versionCode = ScreenUtil.getVersionCode(
								app.getPkname(), DaemonApplication.instance);

						// When the installed version equals the bean's version, the bean leaves
						// the upgrade state and is treated as type 3.
						if (app.getVersioncode() == versionCode)
						{
							app.setUpgradeListbean(false);
							app.setDownLoadType(3);
						}
					}

					Logger.debug("NormalAppAdapter", "downloadtype-->" + app.getDownLoadType()
							+ "upgrade-->" + app.isUpgradeListbean());

					// Redraws are skipped while the app detail screen is on top.
					if (!UiManager.getInstance().isAppDetailTop())
					{
						// This runs once for each matching bean, so two matches in the list redraw
						// it twice.
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

}
