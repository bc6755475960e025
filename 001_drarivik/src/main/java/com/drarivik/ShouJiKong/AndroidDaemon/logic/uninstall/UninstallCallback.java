/*
 * Handles the root-request result for one app and starts its uninstall. When root is granted (flag
 * 0), it records that and waits 1200 ms on the UI handler. It then marks the button as
 * uninstalling, disables it and calls the bean-based uninstallApp. When root is refused (flag 1),
 * it records that and at once uninstalls by package name.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.uninstall;

import android.content.Context;
import android.widget.Button;
import android.widget.Toast;

import com.drarivik.IMicroService.root.SSuExecUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CAppTask;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppMarketSharePreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.appmall.AndroidDaemon.R;

public class UninstallCallback implements SSuExecUtil.OnRootListenerInter {

	private Context mContext;
	private ListAppBean mListAppBean;
	private Button mUninstallBtn;

	public UninstallCallback(Context context, ListAppBean bean, Button btn) {
		mContext = context;
		mListAppBean = bean;
		mUninstallBtn = btn;
	}

	@Override
	public void onRootListener(int flag) {
		// 0: root granted, 1: root refused
		if (flag == 0) {
			AppMarketSharePreferences.saveAutoInstallState(true);
			CConstant.isGetRoot = true;
			// Runs 1200 ms later on the UI handler; nothing happens if the bean is null, while a
			// null button only skips the label change.
			UiInstance.getInstance().postRunnableDelayedToHandler(new Runnable() {

				@Override
				public void run() {
					if (mListAppBean != null) {
						if (mUninstallBtn != null) {
							mUninstallBtn.setText(R.string.uninstalling);
							mUninstallBtn.setEnabled(false);
						}

						CAppTask.uninstallApp(mContext, mListAppBean, null, null);
						Toast.makeText(mContext, R.string.get_root_success, Toast.LENGTH_SHORT).show();
					}
				}
			}, 1200);
		} else if (flag == 1) {
			// Storing false makes later code take the non-root path, the same one this branch uses
			// by passing only the package name.
			AppMarketSharePreferences.saveAutoInstallState(false);
			CConstant.isGetRoot = false;
			UiInstance.getInstance().postRunnableToHandler(new Runnable() {

				@Override
				public void run() {
					CAppTask.uninstallApp(mContext, mListAppBean.getPkname());
					Toast.makeText(mContext, R.string.get_root_fail, Toast.LENGTH_SHORT).show();
				}

			});

		}
	}
}
