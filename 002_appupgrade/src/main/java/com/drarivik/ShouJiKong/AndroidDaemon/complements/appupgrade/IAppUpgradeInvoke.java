/*
 * Groups the component's methods into lifecycle (init, unInit, getVersion) and the wiring of the
 * host's callbacks through the set...Iter and set...Callback methods. The upgrade check itself
 * runs through loadData, onResult and getIsRunning. Apps are kept in a table keyed by package name
 * (isHasApp, getApp, putApp, removeApp), and the host also sets several flags and counters.
 * Renaming a method or changing its signature here changes what the host must look up.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean.IAppUpgradeBean;

import java.util.ArrayList;

/**
 * What the host calls on the component, by reflection on these names. Callbacks and beans come in
 * as Object: the host's types are not the component's.
 */
public interface IAppUpgradeInvoke {

	public boolean init();

	public void unInit();

	public int getVersion();

	public int supportedMinCallbackVersion();

	public void setContext(Context context);

	public void setCallbackVersion(Object iter);

	public void setLogIter(Object logIter);

	public void setDbDataIter(Object dbDataIter);

	public void setNetWorkStateIter(Object iter);

	public void setUiHandleCallback(Object iter);

	public void setAppUpgradeNetDataIter(Object iter);

	public void setAppUpgradeCallback(Object iter);

	public void setAlarmUpdateReceiverIter(Object iter);

	public void setApkCheckMd5CallbackIter(Object iter);

	public void setAppUpgradePopCallback(Object iter);

	public void loadData(int isInitiativeStart, boolean isTimeUpdate);

	public void onResult(boolean isSuccess, ArrayList<ArrayList<Object>> resultLst, ArrayList<Object> beanLst);

	public boolean getIsRunning();

	public boolean isHasApp(String pkName);

	/**
	 * getApp returns the component's own bean type, while putApp takes any Object from the host.
	 */
	public IAppUpgradeBean getApp(String pkName);

	public void putApp(String pkName, Object obj);

	public void removeApp(String pkName);

	public boolean getIsNotifyUpdateApp();

	public void setIsNotifyUpdateApp();

	public void setLastClickUpdAllAppTime();

	public int checkBean(Object app, Object bean, boolean isGetRandom);

	/**
	 * The result is typed by IAppUpgradeBean, so the host reads the entries through that
	 * interface.
	 */
	public ArrayList<? extends IAppUpgradeBean> sortUpgradeList(ArrayList<Object> lab, boolean isForNotify);

	public boolean isSuperStarApp(String pkName);

	public void saveUpgradeNumToDB(ArrayList<Object> beans, int fromType, boolean isNeedIgnore);

	public void setInitUpgradeUpdateTime();

	public void setReported();

	public void setSuperAppPCA(int i);

	public void setAppListPCA(int i);
}
