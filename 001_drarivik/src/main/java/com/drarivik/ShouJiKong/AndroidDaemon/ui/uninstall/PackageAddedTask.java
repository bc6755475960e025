/*
 * Inserts a newly installed package into the loaded list at the position the fragment's comparator
 * gives it. System apps and packages the package manager cannot find are skipped, and nothing
 * happens before the list is loaded. The bean is filled from PackageInfo and fillAppInfo, placed
 * by binary search and inserted through the adapter. The list is then made visible in case the
 * empty view was showing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;

final class PackageAddedTask implements Runnable {

	final PackageChangeReceiver receiver;
	final String packageName;
	
	PackageAddedTask(PackageChangeReceiver w, String name) {
		receiver = w;
		packageName = name;
	}
	
	@Override
	public void run() {
		if (receiver.fragment.adapter != null) {
			// 是否为非系统应用
			boolean installed = false;
			try {
				ApplicationInfo appInfo = receiver.fragment.getActivity().getPackageManager().getApplicationInfo(packageName, 0);
				installed = ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM);
			} catch (NameNotFoundException e) {
				installed = false;
			}
			if (installed) {
				// 转换成用户应用对象
				ListAppBean result = new ListAppBean();
				
				Context context = receiver.fragment.getActivity();
				if (packageName != null && context != null) {
					PackageManager pm = context.getPackageManager();
					if (pm != null) {
						try {
							PackageInfo info = pm.getPackageInfo(packageName, 0);
							boolean isSysApp = (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
							result.setVersioncode(info.versionCode);
							result.setPkname(info.packageName);
							result.setVersion(info.versionName);
							result.setName(info.applicationInfo.loadLabel(pm).toString().replace("\u00a0", ""));
							result.setSoureApkUrl(info.applicationInfo.sourceDir);
							result.setIsSysApp(isSysApp);
						} catch (NameNotFoundException e) {
							Logger.logError("AppGetManager", e);
						}
					}
				}

				// 进行字符串中文首字准换为相应的英文字符
				AppUninstallFragment.fillAppInfo(result);
				
				// 根据比较器计算插入的索引
				int index = 0;
				if (receiver.fragment.appList != null) {
					int cnt = receiver.fragment.appList.size();
					
					// 二分法查找
					int min = 0;					
					int max = cnt - 1;
					
					int mid = 0;
					int ret = 0;
					int iter = 0;
					// The cap never changes the result, since halving any int-sized list ends well
					// within 120 steps.
					int MAX_ITER = 120;
					// Binary search with compareBeans that stops early on an equal entry. After
					// the loop, ret holds the last comparison, so the item goes after mid if it
					// sorted higher, otherwise at mid. Example with keys B, D, F and a new E: mid
					// 1 (D) gives ret > 0, mid 2 (F) gives ret < 0, so the index is 2, just before
					// F. An empty list skips the loop and gives index 0.
					while (min <= max && iter < MAX_ITER) {
						iter ++;
						
						mid = (min + max) / 2;					
						
						ListAppBean item = receiver.fragment.appList.get(mid);			
						ret = receiver.fragment.comparator.compareBeans(result, item);
						if (ret > 0) {
							min = mid + 1;						
						} else if (ret < 0){
							max = mid - 1;
						} else {
							break;
						}
					}
					
					if (ret > 0) {
						index = mid + 1;
					} else {
						index = mid;
					}
					// Clamps the index to 0..cnt, the range of valid insert positions.
					if (index < 0) {
						index = 0;
					} else if (index > cnt) {
						index = cnt;
					}
				}
				if (receiver.fragment.adapter != null) {
					receiver.fragment.adapter.insert(result, index);
				}
				if (receiver.fragment.rootView != null) {
					receiver.fragment.rootView.findViewById(R.id.add_shortcut_layout).setVisibility(View.VISIBLE);
					receiver.fragment.rootView.findViewById(android.R.id.list).setVisibility(View.VISIBLE);
					receiver.fragment.rootView.findViewById(R.id.pb_loading).setVisibility(View.GONE);
					receiver.fragment.rootView.findViewById(R.id.empty_view).setVisibility(View.GONE);
				}
			}
		}
	}
}
