/*
 * Checks one newly installed app, which onPackageIntent puts as the only element of requestList.
 * For each result group, onResponse asks checkBean without MD5 on every scan result until one
 * gives a positive verdict, and if none does, asks again with MD5 on the group's first result. A
 * verdict of 1 adds the app to upgradeAppMap, saves the upgrade count and reports a successful
 * collect.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppScanResult;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.ResponseCallback;

import java.util.ArrayList;

final class ManagerRefreshTask implements ResponseCallback  {
	final AppUpgradeManager2 owner;
	/**
	 * Only element 0, the app being checked, is ever read.
	 */
	final ArrayList requestList;

	ManagerRefreshTask(AppUpgradeManager2 owner, ArrayList requestList) {
		super();
		this.owner = owner;
		this.requestList = requestList;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponse(Response response, ArrayList<ListAppBean> params) {
		// A failed or empty response is ignored without notifying listeners.
		if (response != null && response.getResponseCode() == Response.ResponseCode.Succeed && response.getData() != null) {
			@SuppressWarnings("unchecked")
			ArrayList<ArrayList<AppScanResult>> list = (ArrayList<ArrayList<AppScanResult>>)response.getData();
			if (list != null && list.size() > 0) {
				for (ArrayList<AppScanResult> li : list) {
					if (li == null) {
						continue;
					}
					
					int result = 0;
					for (AppScanResult b : li) {
						if (b == null) continue;
						
						result = AppUpgradeManager2.getInstance().checkBean(b, (ListAppBean)requestList.get(0), false);
						if (result > 0) {
							if (result == 1) {
								ListAppBean element = (ListAppBean)requestList.get(0);
								if (element != null) {
									AppUpgradeManager2.upgradeAppMap.put(element.getPkname(), element);
									
									AppUpgradeManager2.getInstance().saveUpgradeNum(null,true);
									AppUpgradeManager2.getInstance().notifyCollectResult(true);
								}
							}
							break;
						}
					}
					// The MD5 check runs only when no result in the group gave a positive verdict.
					if (result == 0 && li.size() > 0) {
						AppScanResult mbean = li.get(0);
						result = owner.checkBean(mbean, (ListAppBean)requestList.get(0), true);
						if (result == 1){
							AppUpgradeManager2.upgradeAppMap.put(((ListAppBean)requestList.get(0)).getPkname(),
									((ListAppBean)requestList.get(0)));
							
							AppUpgradeManager2.getInstance().saveUpgradeNum(null,true);
							AppUpgradeManager2.getInstance().notifyCollectResult(true);
						}
					}
				}
			}
		}
	}

}
