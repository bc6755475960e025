/*
 * Filters a list of recommended apps on a background thread and posts the result to a UI listener.
 * run builds a map of installed non-system packages, keyed by package name, and drops every
 * recommendation that is already installed at the same or a newer version. It then trims the list
 * to MAX_VISIBLE_COUNT and sends it through UiInstance. The list passed in is changed in place and
 * sent as the message object itself.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppDetailRecmdAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HandleRecmdAppThread extends Thread {
	private final ArrayList<AppDetailRecmdAppBean> mList;
	private final UiInstance.OnHandlerListener mHandlerListener;
	private final Context mContext;

	public HandleRecmdAppThread(ArrayList<AppDetailRecmdAppBean> list,
			Context context, UiInstance.OnHandlerListener listener) {

		mList = list;
		mContext = context;
		mHandlerListener = listener;
	}

	@Override
	public void run() {
		// A null or empty list ends the thread without sending any message, so the listener hears
		// nothing.
		if (mList == null || mList.size() <= 0) {
			return;
		}

		HashMap<String, ListAppBean> appBeanList = new HashMap<String, ListAppBean>();
		getListAppBeanInfo(appBeanList, 1, mContext);

		// The index advances only when nothing is removed, so the element that shifts into slot i
		// is also checked.
		for (int i = 0; i < mList.size();) {
			AppDetailRecmdAppBean bean = mList.get(i);
			if (hadInstalled(bean, appBeanList)) {
				mList.remove(i);
				continue;
			}
			i++;
		}

		// Drops from the front, keeping the last eight; with 11 left, the first 3 are removed.
		while ((mList.size() > MAX_VISIBLE_COUNT)) {
			mList.remove(0);
		}

		Message msg = Message.obtain();
		msg.obj = mList;

		UiInstance.getInstance().sendMessageToHandler(msg, mHandlerListener);

	}

	private static final int MAX_VISIBLE_COUNT = 8;

	private boolean hadInstalled(AppDetailRecmdAppBean bean,
			HashMap<String, ListAppBean> appBeanList) {

		boolean result = false;
		if (bean == null || appBeanList == null || appBeanList.size() == 0) {
			return result;
		}

		// Worked example: recommended versionCode 20 against installed 20 is treated as installed
		// and removed, while installed 19 keeps the recommendation.
		if (appBeanList.containsKey(bean.getPkname())) {
			ListAppBean hadInstBean = appBeanList.get(bean.getPkname());
			if (hadInstBean != null
					&& bean.getVersionCode() <= hadInstBean.getVersioncode()) {
				result = true;
			}
		}

		return result;
	}

	// getType 1 skips system apps, getType 2 skips non-system apps
	private void getListAppBeanInfo(HashMap<String, ListAppBean> appBeanList,
			int getType, Context context) {

		if (appBeanList == null || context == null) {
			return;
		}

		// Any exception ends the scan, keeping only the entries added so far, and fewer matches
		// means fewer apps are removed.
		try {
			PackageManager pm = context.getPackageManager();
			if (pm != null) {
				List<PackageInfo> listAppPack = pm.getInstalledPackages(0);

				if (listAppPack != null) {

					for (PackageInfo packInfo : listAppPack) {
						if (packInfo != null) {
							// The app's own package is never put into the map.
							if (packInfo.packageName.equals("com.drarivik.appmall.AndroidDaemon")) {
								continue;
							}
							boolean isSystemApp = false;
							// Bit 1 of the flags is ApplicationInfo.FLAG_SYSTEM.
							if (1 == (packInfo.applicationInfo.flags & 1)) {
								isSystemApp = true;
							}
							if (isSystemApp
									&& 1 == getType)
								continue;
							if (!isSystemApp
									&& 2 == getType)
								continue;

							ListAppBean appInfo = new ListAppBean();
							appInfo.setVersioncode(packInfo.versionCode);

							appInfo.setPkname(packInfo.packageName);
							appInfo.setVersion(packInfo.versionName);
							appInfo.setName(packInfo.applicationInfo
									.loadLabel(pm).toString()
									.replace("\u00a0", ""));
							appInfo.setSoureApkUrl(packInfo.applicationInfo.sourceDir);

							appInfo.setIsSysApp(isSystemApp);

							appBeanList.put(packInfo.packageName, appInfo);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
