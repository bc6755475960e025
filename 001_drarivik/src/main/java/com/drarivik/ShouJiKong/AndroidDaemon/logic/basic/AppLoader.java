/*
 * Bridges the host app and a separately loaded app-upgrade component. updateAppUpgradeJar loads
 * the component class from a dex file through JarClassLoader, wraps it in AppUpgradeInvokeAdapter
 * and registers this singleton as its callbacks. Host code calls the public methods, which forward
 * to the component and return false, 0, -1 or an empty list when none is loaded. The component
 * calls back for logging, network state, database access, notifications, MD5 checks and popup
 * text, passing plain Objects that createListAppBean copies into ListAppBean. Upgrade requests go
 * out through AppUpgradeManager and come back to onResult, which also carries out a component swap
 * that was deferred while the component was running.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppGetManager;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetWorkConnectUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.AlarmUpdateReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.HomeThemeBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ScanApp;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ICallbackVersion;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.IDdDataCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ILogCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.INetWorkStateCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.IUiHandleCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.JarClassLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade.AppUpgradeInvokeAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade.IAlarmUpdateReceiverCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade.IApkCheckMd5Callback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade.IAppUpgradeCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade.IAppUpgradeInvoke;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade.IAppUpgradeNetDataCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade.IAppUpgradePopCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.AppUpgradeBeanAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppUpgradeBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppUpgradeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PushRecordPluginManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ShortCutManager;
import com.drarivik.appmall.AndroidDaemon.R;

import dalvik.system.DexClassLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppLoader implements ConnectionChangedReceiver.NetworkListener, AppUpgradeManager.AppUpgradeListener, IAppUpgradeNetDataCallback, IAppUpgradeCallback, IAlarmUpdateReceiverCallback, IApkCheckMd5Callback, ILogCallback, INetWorkStateCallback, ICallbackVersion, IDdDataCallback, IAppUpgradePopCallback, IUiHandleCallback{
	private static final String TAG = AppLoader.class.getSimpleName();
	/**
	 * Process-wide cache of upgradable apps keyed by package name. It is refilled from the
	 * upgrade-app database query by getUpgradeHashmap and notifyUpdateCurAppHashMap, added to by
	 * checkUpgradeApp, and read by setUpgradeStatus.
	 */
	public static ConcurrentHashMap<String, ListAppBean> curUpgradeappHashMap = new ConcurrentHashMap<String, ListAppBean>();
	
	/**
	 * Fully qualified name of the entry class looked up in the dex loaded by appUpgradeLoader. It
	 * must match the class shipped in that file, or loadClass throws and no component is
	 * installed.
	 */
	public static final String APPUPGRADECOMPT = "com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.AppUpgradeCompt";
	private static AppLoader INSTANCE = null;

	/**
	 * Lazily creates the single instance, checking under the class lock so concurrent first
	 * callers share one object and one JarClassLoader.
	 */
	public static AppLoader getInstance() {
		if (INSTANCE == null) {
			synchronized (AppLoader.class) {
				if (INSTANCE == null) {
					INSTANCE = new AppLoader();
				}
			}
		}
		return INSTANCE;
	}
	


	/**
	 * Observers told about upgrade results through notifyCollectResult. Only the first
	 * registration of an equal listener is kept.
	 */
	private ArrayList<UpgradeAppListener> upgradeAppListenerList = new ArrayList<UpgradeAppListener>();
	/**
	 * Supplies the current DexClassLoader for the "appupgrade" jar; built once in the constructor
	 * from the application context.
	 */
	private JarClassLoader appUpgradeLoader = null;
	private IAppUpgradeInvoke appUpgradeInvoke = null;
	/**
	 * Set when a swap is requested while the component is running. onResult checks it after each
	 * finished request and retries updateAppUpgradeJar.
	 */
	private boolean isNeedChangeAfterRunning = false;
	
	/**
	 * Loads or reloads the component. First load: creates it, wires callbacks and stamps the
	 * initial update time. Reload while idle: unInit on the old instance, then the same steps.
	 * Reload while running: only sets isNeedChangeAfterRunning and keeps the old instance.
	 */
	public void updateAppUpgradeJar(){
		// Cleared first so a deferred request is used up by this attempt; the running branch below
		// sets it again if the swap still cannot happen.
		isNeedChangeAfterRunning = false;
		boolean isInit = false;
		try {
			// A null loader leaves the current component, or its absence, untouched.
			DexClassLoader loader = appUpgradeLoader.getCurDexClassLoader(DaemonApplication.mContext);
			if(null != loader) {
				Class<?> appUpgradeInvokeClass = loader.loadClass(APPUPGRADECOMPT);
				if(null != appUpgradeInvokeClass) {
					if(null == appUpgradeInvoke){
						isInit = true;
					}else{
						if(appUpgradeInvoke.getIsRunning()){
							isNeedChangeAfterRunning = true;
							return ;
						}
						// The old instance is shut down before the new one replaces it. If
						// anything below then throws, the catch leaves no component at all.
						appUpgradeInvoke.unInit();
					}
					
					
					// newInstance needs an accessible no-argument constructor on the loaded class;
					// the adapter keeps the class and instance so it can call the component's
					// methods on that instance.
					appUpgradeInvoke = new AppUpgradeInvokeAdapter(appUpgradeInvokeClass, appUpgradeInvokeClass.newInstance());
					if(null != appUpgradeInvoke){
						// The context is set and init runs before any callback interface is handed
						// over. Any callback the component fires from inside init therefore has no
						// target yet.
						appUpgradeInvoke.setContext(DaemonApplication.mContext);
				        appUpgradeInvoke.init();
						appUpgradeInvoke.setLogIter(this);
				        appUpgradeInvoke.setDbDataIter(this);
				        appUpgradeInvoke.setNetWorkStateIter(this);
				        appUpgradeInvoke.setCallbackVersion(this);
				        appUpgradeInvoke.setUiHandleCallback(this);
				        appUpgradeInvoke.setApkCheckMd5CallbackIter(this);
				        appUpgradeInvoke.setAlarmUpdateReceiverIter(this);
				        appUpgradeInvoke.setAppUpgradeNetDataIter(this);
				        appUpgradeInvoke.setAppUpgradeCallback(this);
				        appUpgradeInvoke.setAppUpgradePopCallback(this);
					}
				}
			}
		} catch (Exception e) {
			Log.error(TAG, e.getMessage());
			// Any failure in loading, instantiating or wiring leaves appUpgradeInvoke null, so
			// every forwarding method falls back to its default result.
			appUpgradeInvoke = null;
		}
		// Only a first-time load records the initial upgrade update time; a later swap keeps
		// whatever the previous component stored.
		if(null != appUpgradeInvoke && isInit){
			appUpgradeInvoke.setInitUpgradeUpdateTime();
		}
	}
	
    /**
     * Private so getInstance is the only way in; the loader is bound to the "appupgrade" jar name.
     */
    private AppLoader(){
    	appUpgradeLoader = new JarClassLoader(DaemonApplication.mContext, "appupgrade");
    }

    /**
     * Drops every upgrade listener. The component and the cache are left as they are.
     */
    public void close(){
    	upgradeAppListenerList.clear();
    }
    
    @Override
	protected void finalize() throws Throwable {
		ConnectionChangedReceiver.unregisterNetworkLisener(this);
	}
	
	/**
	 * Called when a package disappears: removes it from the component's app set, ignoring null or
	 * empty names.
	 */
	public void updateUpgradeappArrayList(String pkname) {
		if(null != pkname && pkname.length() > 0 ){
			removeApp(pkname);
		}
	}
	
	/**
	 * Duplicate registrations are ignored through the list's equals-based contains check.
	 */
	public void registerUpgradeAppLisener(UpgradeAppListener listener) {
		if(null == upgradeAppListenerList){
			upgradeAppListenerList = new ArrayList<UpgradeAppListener>();
		}
		if(!upgradeAppListenerList.contains(listener)){
			upgradeAppListenerList.add(listener);
		}
	}
	
	public void unregisterUpgradeAppLisener(UpgradeAppListener listener) {
		if(null != upgradeAppListenerList){
			upgradeAppListenerList.remove(listener);
		}
	}
	
	/**
	 * Reports whether the component is processing; false when no component is loaded, which lets
	 * callers such as setUpgradeStatus treat that as idle.
	 */
	public boolean getIsRunning(){
		if(null != appUpgradeInvoke){
			return appUpgradeInvoke.getIsRunning();
		}
		return false;
	}
	
	public boolean isHasApp(String pkName){
		if(null != pkName && pkName.length() > 0 && null != appUpgradeInvoke){
			return appUpgradeInvoke.isHasApp(pkName);
		}
		return false;
	}
	
	/**
	 * Returns a fresh ListAppBean copied from the component's bean, or null when the name is
	 * empty, the component is missing or it does not know the package.
	 */
	public ListAppBean getApp(String pkName){
		ListAppBean bean = null;
		if(null != pkName && pkName.length() > 0 && null != appUpgradeInvoke){
			IAppUpgradeBean upgradeBean = appUpgradeInvoke.getApp(pkName);
			if(null != upgradeBean){
				bean = createListAppBean(upgradeBean);
			}
		}
		return bean;
	}
	
	/**
	 * Hands the host bean straight to the component; nothing happens for an empty name, a null
	 * bean or a missing component.
	 */
	public void putApp(String pkName, ListAppBean bean){
		if(null != pkName && pkName.length() > 0 && null != bean && null != appUpgradeInvoke){
			appUpgradeInvoke.putApp(pkName, bean);
		}
	}
	
	public void removeApp(String pkName){
		if(null != pkName && pkName.length() > 0 && null != appUpgradeInvoke){
			appUpgradeInvoke.removeApp(pkName);
		}
	}
	
	public boolean getIsNotifyUpdateApp(){
		if(null != appUpgradeInvoke){
			return appUpgradeInvoke.getIsNotifyUpdateApp();
		}
		return false;
	}
	
	public void setIsNotifyUpdateApp(){
		if(null != appUpgradeInvoke){
			appUpgradeInvoke.setIsNotifyUpdateApp();
		}
	}
	
	public void setLastClickUpdAllAppTime(){
		if(null != appUpgradeInvoke){
			appUpgradeInvoke.setLastClickUpdAllAppTime();
		}
	}
	
	/**
	 * Starts a component data load; NetworkChangeNotify passes -1 and false.
	 */
	public void loadData(int isInitiativeStart, boolean isTimeUpdate) {
		if(null != appUpgradeInvoke){
			appUpgradeInvoke.loadData(isInitiativeStart, isTimeUpdate);
		}
	}
	
	/**
	 * Returns 0 when no component is loaded. checkUpgradeApp treats any positive result as a match
	 * and 1 as upgradable.
	 */
	public int checkBean(ScanApp app, ListAppBean lab, boolean isGetRandom) {
		if(null != appUpgradeInvoke){
			return appUpgradeInvoke.checkBean(app, lab, isGetRandom);
		}
		return 0;
	}
	
	/**
	 * Removes, in place, each recommended card app that the component holds with the same
	 * signature SHA-1, so installed apps are not advertised. The map must not be null, and the
	 * same map is returned.
	 */
	public Object getRecommendationAppCardFilterList(HashMap<String,ArrayList<HomeThemeBean>> recommendationAppCardlist){
		Iterator<Map.Entry<String,ArrayList<HomeThemeBean>>>iterator = recommendationAppCardlist.entrySet().iterator();	
		while(iterator.hasNext()){
			Map.Entry<String,ArrayList<HomeThemeBean>>entry = iterator.next();
			List<HomeThemeBean> appList = entry.getValue();
			for(int j=0;appList!=null && j<appList.size();j++){
				HomeThemeBean bean = appList.get(j);
				String pknameStr = bean.getPkname();
				String SignatureSHA1 = bean.getSignatureSHA1();
				if(null != pknameStr && isHasApp(pknameStr)){
					ListAppBean lb = getApp(pknameStr);
					// Both the package name and the signature must match; an installed package
					// with a different signature stays in the list.
					if(lb != null && null != SignatureSHA1 && SignatureSHA1.equals(lb.getSignatureSha1())){
						appList.remove(j);
						// After a removal the next element shifts into slot j, so the index steps
						// back to visit it; without this every element after a removed one would
						// be skipped.
						j--;
						Log.debug(TAG, "getRecommendationAppCardFilterList remove pkname:" + pknameStr);
					}
				}
				// A list emptied this way stays in the map under its key; only a log line marks
				// it.
				if(appList.size() == 0){
					Log.debug(TAG, "getRecommendationAppCardFilterList remove list from map!");
				}
			}
		}
		return recommendationAppCardlist;
	}
	
	/**
	 * Removes, in place, entries with download type 3 or flagged as upgrade beans, unless their
	 * item type is 1. A null list is returned as null.
	 */
	public Object getRecommendationAppFilterList(ArrayList<ListAppBean> recommendationAppList){
		ArrayList<ListAppBean> list = recommendationAppList;
		if(null != list){
			for(int k=0;k<list.size();k++){
				ListAppBean appData = list.get(k);
				if(appData != null && ( appData.getDownLoadType()==3 || appData.isUpgradeListbean())){
					if(appData.getItemType()!=1){
						list.remove(k);
						// Steps back because remove shifted the next element into slot k.
						k--;
					}
				}
				// Stops once nothing is left; with k at -1 after the removal, continuing would
				// only re-check an empty list.
				if(list.size() == 0){
					Log.debug(TAG, "remove getAppFilterList list from map!");
					break;
				}
			}
		}
		return list;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onResult(Response response, ArrayList<ListAppBean> beanLst) {
		if(null != appUpgradeInvoke){
			if(null == response || Response.ResponseCode.Succeed != response.getResponseCode() || null == response.getObj()) {
				if(null != response && Response.ResponseCode.Succeed == response.getResponseCode() ){
					appUpgradeInvoke.onResult(true, null, beanLst);
				}else{
					appUpgradeInvoke.onResult(false, null, beanLst);
				}
				
			    if(null == response){
			    	Log.error(TAG, "middle......................................., null error!");	
			    }else if(Response.ResponseCode.Succeed != response.getResponseCode()){
			    	Log.error(TAG, "middle......................................., network error!");	
			    }else{
			    	Log.error(TAG, "middle......................................., obj null error!");	
			    }
			}else{
				// The success payload is expected to be a list of ScanApp lists; another type
				// would fail with a ClassCastException here.
				ArrayList<ArrayList<ScanApp>> lists = (ArrayList<ArrayList<ScanApp>>)response.getObj();
				if(null != lists && lists.size() > 0) {
					appUpgradeInvoke.onResult(true, lists, beanLst);
				}else{
					appUpgradeInvoke.onResult(true, null, beanLst);
				}
			}
			
			// Completes a swap deferred by updateAppUpgradeJar, but only once the component says
			// it is no longer running.
			if(!appUpgradeInvoke.getIsRunning() && isNeedChangeAfterRunning){
				updateAppUpgradeJar();
			}
		}
	}
	
	/**
	 * Applies setUpgradeStatus to each element; null or empty input does nothing.
	 */
	public void filterUpgrade(ArrayList<ListAppBean> recommendationAppList){
		if (recommendationAppList != null && recommendationAppList.size()>0) {
			for(int k=0;k<recommendationAppList.size();k++){
				ListAppBean appData = recommendationAppList.get(k);
				setUpgradeStatus(appData);
			}
		}
	}
	
	/**
	 * Copies upgrade details from the cached bean of the same package onto lab. If the cached bean
	 * has signature type 4, the upgrade flag, patch URL, patch size and type are copied. If only
	 * lab has type 4, lab takes the cached type, e.g. lab 4 and cached 2 makes lab 2. If neither
	 * has 4, lab is unchanged.
	 */
	public void setUpgradeStatus(ListAppBean lab){
		if(null != lab){
			// The cache is filled from the database only when it is empty and the component is
			// idle, so a running component's pending writes are not read half done.
			if (getIsRunning() == false && curUpgradeappHashMap.size()<1) {
				getUpgradeHashmap();
			}
			if(curUpgradeappHashMap.size()>0 && curUpgradeappHashMap.containsKey(lab.getPkname())){
				ListAppBean lab2 = curUpgradeappHashMap.get(lab.getPkname());
				if (lab2.getSignatureType() == 4) {
					lab.setUpgradeListbean(lab2.isUpgradeListbean());
					lab.setPatchLoadUrl(lab2.getPatchLoadUrl());
					lab.setPatchSize(lab2.getPatchSize());
					lab.setSignatureType(lab2.getSignatureType());
										
				}else if(lab.getSignatureType() == 4 && lab2.getSignatureType() != 4){
					lab.setSignatureType(lab2.getSignatureType());
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void getUpgradeHashmap(){
		Object obj = DbManager.getInstance().handleSQL(
				"AppDbAdapter.QUERY_ALL_UPGRADE_APP", null, SQLType.QUERY,
				"TABLE_NAME_MARKETAPPLIST");
		if (null != obj) {
			curUpgradeappHashMap.clear();
			ArrayList<ListAppBean> beans = (ArrayList<ListAppBean>) obj;
			for (int i = 0; i < beans.size(); i++) {
				// Each row must carry a package name, since ConcurrentHashMap rejects null keys; a
				// later row with the same name replaces an earlier one.
				curUpgradeappHashMap.put(beans.get(i).getPkname(), beans.get(i));
			}
		}
	}
	
	/**
	 * Handles package broadcasts: type 1 removes the package from the component, type 2 adds the
	 * installed package and checks it for an upgrade. Other types do nothing.
	 */
	public void updateUpgradeAppList(Intent intent, int type) {
		String packageName = null;
		//delete
		if(type == 1) {
			// The data string has the form "package:<name>", so dropping the 8-character prefix
			// leaves e.g. "com.example.app".
			packageName = intent.getDataString()
					.substring("package:".length());
			updateUpgradeappArrayList(packageName);

		}
		//add
		else if(type == 2) {
			String packageStr = intent.getDataString();
			packageName = packageStr.substring("package:".length());
			if (null == packageName || packageName.length() < 0){
				return ;
			}
			ListAppBean bean = new ListAppBean();
			// Fills the new bean from the installed package's info; an empty package name on the
			// result means the lookup found nothing usable.
			AppGetManager.getListAppBeanFromPackageInfo(bean, packageName,
					DaemonApplication.mContext);
			String pkname = bean.getPkname();
			Log.debug(TAG, "bean getPkname" + bean.getPkname() + "bean Versioncode:"
					+ bean.getVersioncode());
			if (null == pkname || pkname.length() <= 0) {
				Log.debug(TAG, "data error!");
				return ;
			}
			
			putApp(packageName, bean);
			

			// A single-app check is posted only while the component is idle; otherwise the running
			// load is expected to cover the new package.
			if(!getIsRunning()){
				ArrayList<ListAppBean> beanList = new ArrayList<ListAppBean>();
				beanList.add(bean);
				checkUpgradeApp(beanList);
			}
		}
	}
	
	/**
	 * Posts an upgrade request for the beans and handles the reply in its own listener, not in
	 * onResult. The reply is matched only against the first bean, so callers pass one-element
	 * lists.
	 */
	private void checkUpgradeApp(final ArrayList<ListAppBean> beanList){
		AppUpgradeManager.getInstance().postAppUpdReq(new AppUpgradeManager.AppUpgradeListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(Response response, ArrayList<ListAppBean> beanLst) {
				if(null != response && response.getResponseCode() == Response.ResponseCode.Succeed
						 && null != response.getObj()){
					int isNew = 0;
					ArrayList<ArrayList<ScanApp>> lists = (ArrayList<ArrayList<ScanApp>>)response.getObj();  
					if(null != lists && lists.size() > 0) {
						for (ArrayList<ScanApp> list : lists) {
							
							if(list != null){
								// Reset per ScanApp list so a result from an earlier list does not
								// suppress this list's fallback check.
								isNew = 0;
								for (ScanApp app : list) {
									if(null == app) {
										continue;
									}
									isNew = AppLoader.getInstance().checkBean(app, beanList.get(0), false);
									// The first positive result ends the scan of this list; only a
									// result of exactly 1 caches the bean, saves the count with
									// fromType 3 and notifies listeners that collection finished.
									if (isNew > 0) {
										if (isNew == 1) { // 可升级的桌面程序标识
											ListAppBean bean = beanList.get(0);
											if(null != bean){
												curUpgradeappHashMap.put(bean.getPkname(), bean);
												
												saveUpgradeNumToDB(null, 3, true);
												notifyCollectResult(true);
											}
										}
										break;
									}
								}
							
								// The fallback runs only when the last checkBean result in this
								// list was 0 or every entry was null; a negative last result or a
								// positive match skips it.
								if(isNew == 0) {
									//没有请求到服务器数据，放入random_newversion版本去显示
									if(list.size() > 0) { 
										ScanApp app = list.get(0);
										// The fallback check passes isGetRandom true and uses only
										// the list's first ScanApp.
										if(checkBean(app, beanList.get(0), true) == 1){ 
											curUpgradeappHashMap.put(beanList.get(0).getPkname(), beanList.get(0));
											saveUpgradeNumToDB(null, 3, true);
											notifyCollectResult(true);
										}
									}
								}
							}
						}
					}
					
				}
			}
		}, beanList);
	}
	
	/**
	 * Callback for upgrade observers; notifyCollectResult calls upgradefinish when given true and
	 * update when given false.
	 */
	public interface UpgradeAppListener {
		
		void update();
		
		void upgradefinish();
	}
	
	
	//ConnectionChangedReceiver begin
	@Override
	public void NetworkChangeNotify(int type) {
		// Reloads upgrade data only when WiFi is active; other network changes are ignored.
		if(NetWorkConnectUtil.isWiFiActive(DaemonApplication.mContext)){
			loadData(-1, false);
		}
	}

	@Override
	public void pause() {
		AppUpgradeManager.getInstance().pause();
	}

	@Override
	public void resume() {
		AppUpgradeManager.getInstance().resume();
	}

	@Override
	public void postAppUpdReq(ArrayList<Object> beanLst) {
		ArrayList<ListAppBean> appLst = createListAppBeanLst(beanLst);
		AppUpgradeManager.getInstance().postAppUpdReq(this, appLst);
	}
	
	/**
	 * Copies the component bean field by field into a new ListAppBean; null yields null. A field
	 * not listed here is lost when data crosses from the component to the host.
	 */
	private ListAppBean createListAppBean(IAppUpgradeBean bean){
		ListAppBean beanApp = null;
		if(null == bean){
			return beanApp;
		}
		
		beanApp = new ListAppBean();
		beanApp.setVersioncode(bean.getVersioncode());
		beanApp.setNewversioncode(bean.getNewversioncode());
		beanApp.setPkname(bean.getPkname());
		beanApp.setNewversion(bean.getNewversion());
		beanApp.setVersion(bean.getVersion());
		beanApp.setName(bean.getName());
		beanApp.setSoureApkUrl(bean.getSoureApkUrl());
		beanApp.setPatchLoadUrl(bean.getPatchLoadUrl());
		beanApp.setIsSysApp(bean.getIsSysApp());
		beanApp.setSignatureSha1(bean.getSignatureSha1());
		beanApp.setMD5(bean.getMD5());
		beanApp.setOldSize(bean.getOldSize());
		beanApp.setNeedlist_app_checked(bean.isNeedlist_app_checked());
		beanApp.setSearchResult(bean.getSearchResult());
		beanApp.setTab1(bean.getTab1());
		beanApp.setPath(bean.getPath());
		beanApp.setmAppMark(bean.getmAppMark());
		beanApp.setmAppMarkName(bean.getmAppMarkName());
		beanApp.setSubCatalogName(bean.getSubCatalogName());
		beanApp.setmAppKindId(bean.getmAppKindId());
		beanApp.setDownloadTime(bean.getDownloadTime());
		beanApp.setCatalog(bean.getCatalog());
		beanApp.setMarketname(bean.getMarketname());
		beanApp.setmMinsdkVersion(bean.getmMinsdkVersion());
		beanApp.setUnion(bean.getUnion());
		beanApp.setAction(bean.getAction());
		beanApp.setAppUsedRank(bean.getAppUsedRank());
		beanApp.setSignatureType(bean.getSignatureType());
		beanApp.setUpgradeListbean(bean.isUpgradeListbean());
		beanApp.setTempprogressdata(bean.getTempprogressdata());
		beanApp.setTotalNum(bean.getTotalNum());
		beanApp.setAdActionTypes(bean.getAdActionTypes());
		beanApp.setLogoBytes(bean.getLogoBytes());
		beanApp.setDownLoadType(bean.getDownLoadType());
		beanApp.setDownloadRankInt(bean.getDownloadRankInt());
		beanApp.setAdPopupTypes(bean.getAdPopupTypes());
		beanApp.setVirusKind(bean.getVirusKind());
		beanApp.setId(bean.getId());
		
		// The size is taken from the bean's integer size accessor.
		beanApp.setSize(bean.getSizeInt());
		beanApp.setPatchSize(bean.getPatchSize());
		beanApp.setOfficialSigSha1(bean.getOfficialSigSha1());
		beanApp.setLastUpdateTime(bean.getLastUpdateTime());
		beanApp.setDownloadUrl(bean.getDownloadUrl());
		beanApp.setLogoUrl(bean.getLogoUrl());
		beanApp.setDownloadSuccessTime(bean.getDownloadSuccessTime());
		beanApp.setTagName(bean.getTagName());
		beanApp.setFirstLetter(bean.getFirstLetter());
		beanApp.setIsAtuoUninstalling(bean.isAtuoUninstalling());
		beanApp.setLogoThUrls(bean.getLogoThUrls());
		beanApp.setmMarketAppId(bean.getmMarketAppId());
		beanApp.setUpdateInfo(bean.getUpdateInfo());
		beanApp.setDescription(bean.getDescription());
		beanApp.setAppUsedRank(bean.getAppUsedRank());
		beanApp.setSignatureMd5(bean.getSignatureMd5());
		
		return beanApp;
	}

	@Override
	public void notifyCollectResult(boolean finish) {
		if(null != upgradeAppListenerList){
			for(int i = 0 ; i < upgradeAppListenerList.size(); i++){
				UpgradeAppListener listener = upgradeAppListenerList.get(i);
				if(null != listener){
					if(finish){
						listener.upgradefinish();
					}else{
						listener.update();
					}
				}
			}
		}
		
	}

	@Override
	public void updateNumFromGetUpgradeChange(int num) {
		ShortCutManager.getInstance().updateNumFromGetUpgradeChange(num);
	}

	@Override
	public void savePushInfo(int pushContentID, String pushTitle,
			boolean isNum) {
		PushRecordPluginManager.getInstance().savePushInfo(pushContentID, pushTitle, isNum);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void notifyUpdateCurAppHashMap() {
		Object obj = DbManager.getInstance().handleSQL(
				"AppDbAdapter.QUERY_ALL_UPGRADE_APP", null, SQLType.QUERY,
				"TABLE_NAME_MARKETAPPLIST");
		if (null != obj) {
			ArrayList<ListAppBean> beans = (ArrayList<ListAppBean>) obj;
			curUpgradeappHashMap.clear();
			for (int i = 0; i < beans.size(); i++) {
				curUpgradeappHashMap.put(beans.get(i).getPkname(), beans.get(i));
			}
		}
	}

	@Override
	public void setNextAlarm(Context context, long nextTimeWakeup) {
		AlarmUpdateReceiver.setNextAlarm(context, nextTimeWakeup);
	}

	@Override
	public void requestApkMd5Check(Object bean, boolean isOnlyMD5) {
		ListAppBean listApp = createListAppBean(new AppUpgradeBeanAdapter(bean));
		ApkCheckMd5Engine.getInstance().requestApkMd5Check(listApp, isOnlyMD5);
	}

	@Override
	public void isOverDone() {
		ApkCheckMd5Engine.getInstance().isOverDone();
	}

	@Override
	public void allFinished() {
		ApkCheckMd5Engine.getInstance().allFinished();
	}

	@Override
	public void addToSysList(Object bean) {
		ListAppBean listApp = createListAppBean(new AppUpgradeBeanAdapter(bean));
		ApkCheckMd5Engine.getInstance().addToSysList(listApp);
	}

	@Override
	public void log(int type, String tag, String txt) {
		switch (type) {
		case 0:
			Log.verbose(tag, txt);
			break;
		case 1:
			Log.debug(tag, txt);
			break;
		case 2:
			Log.info(tag, txt);
			break;
		case 3:
			Log.warn(tag, txt);
			break;
		case 4:
			Log.error(tag, txt);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean isNetworkAvailable(Context context) {
		return NetWorkConnectUtil.isNetworkAvailable(context);
	}

	@Override
	public boolean isWiFiActive(Context context) {
		return NetWorkConnectUtil.isWiFiActive(context);
	}

	@Override
	public int getNetworkType(Context context) {
		return ConnectionChangedReceiver.getNetworkState(context);
	}

	@Override
	public int version() {
		return 1;
	}
	
	public int supportedMinversion(){
		if(null != appUpgradeInvoke) {
			return appUpgradeInvoke.supportedMinCallbackVersion();
		}
		return -1;
	}
	
	public int comptVersion(){
		if(null != appUpgradeInvoke) {
			return appUpgradeInvoke.getVersion();
		}
		return -1;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object handleSQL(String action, Object SQlData, short type,
			String tableName) {
		Object objData = null;
		if(TextUtils.isEmpty(action)) {
			return null;
		}
		SQLType sqlType = null;
		switch (type) {
		case 1: {
			sqlType = SQLType.INSERT;
			break;
		}
		case 2: {
			sqlType = SQLType.DELETE;
			break;
		}
		case 3: {
			sqlType = SQLType.UPDATA;
			break;
		}

		case 4: {
			sqlType = SQLType.DROP;
			break;
		}

		case 5: {
			sqlType = SQLType.QUERY;
			break;
		}

		case 6: {
			sqlType = SQLType.OTHER;
			break;
		}
		}
		if (null == sqlType) {
			return null;
		}
		if("AppDbAdapter.QUERY_ALL_UPGRADE_APP".equals(action)) {
			// The query actions accept only null data; anything else returns null without touching
			// the database.
			if(null != SQlData) {
				return null;
			}else{
				objData = DbManager.getInstance().handleSQL(
						"AppDbAdapter.QUERY_ALL_UPGRADE_APP", SQlData, sqlType, tableName);
				// Only results of the expected collection type are passed back; any other result
				// falls through to null.
				if(null != objData && objData instanceof ArrayList) {
					return (ArrayList<Object>)objData;
				}
			}
		}else if("AppMD5Adapter.QUERY_ALL_APP_MD5".equals(action)) {
			if(null != SQlData) {
				return null;
			}else{
				objData = DbManager.getInstance().handleSQL(
						"AppMD5Adapter.QUERY_ALL_APP_MD5", SQlData, sqlType, tableName);
				if(null != objData && objData instanceof HashMap<?, ?>) {
					return (HashMap<String, Object>)objData;
				}
			}
		}else if("AppDbAdapter.UPGRADE_OR_INSERT_APP_ALL".equals(action)) {
			// The list's component beans are converted to ListAppBean first, so DbManager always
			// receives host beans.
			if(SQlData instanceof ArrayList<?>) {
				ArrayList<Object> appUpgradeBeanLst = (ArrayList<Object>)SQlData;
				if(null != appUpgradeBeanLst){
					ArrayList<ListAppBean> listAppBeanLst = createListAppBeanLst(appUpgradeBeanLst);
					if(null != listAppBeanLst) {
						objData = DbManager.getInstance().handleSQL(
								"AppDbAdapter.UPGRADE_OR_INSERT_APP_ALL", listAppBeanLst, sqlType, tableName);
						return objData;
					}
				}
			}
		}else if("AppDbAdapter.UPGRADE_OR_INSERT_APP".equals(action)) {
			// True for any non-null argument; the single bean is converted through the adapter
			// before the write.
			if(SQlData instanceof Object) {
				IAppUpgradeBean appUpradeBean = new AppUpgradeBeanAdapter(SQlData);
				
				ListAppBean listBean = createListAppBean(appUpradeBean);
				if(null != listBean) {
					objData = DbManager.getInstance().handleSQL(
							"AppDbAdapter.UPGRADE_OR_INSERT_APP", listBean, sqlType, tableName);
					return objData;
				}
			}
		}else if("AppDbAdapter.DELETE_ALL_UPGRADE_FROM_MARKETLIST".equals(action)) {
			if(null == SQlData) {
				objData = DbManager.getInstance().handleSQL(
						"AppDbAdapter.DELETE_ALL_UPGRADE_FROM_MARKETLIST", SQlData, sqlType, tableName);
				return objData;
			}
			// Non-null data is refused with 0 rather than null; the push-record delete below does
			// the same for non-String data.
			return 0;
		}else if("PushRecordAdapter.DEL_RECORD_INFO_BY_TYPE".equals(action)) {
			if(SQlData instanceof String) {
				String str = (String)SQlData;
				objData = DbManager.getInstance().handleSQL(
						"PushRecordAdapter.DEL_RECORD_INFO_BY_TYPE", str, sqlType, tableName);
				return objData;
			}
			return 0;
		}else if("AppDbAdapter.QUERY_IGNORED_APP_ALL".equals(action)) {
			if(null == SQlData) {
				objData = DbManager.getInstance().handleSQL(
						"AppDbAdapter.QUERY_IGNORED_APP_ALL", SQlData, sqlType, tableName);
				return objData;
			}
		}else if("AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_RUN_TIMES".equals(action)) {
			// This query is passed through unchecked, with the caller's data and types; a null
			// result becomes null below.
			objData = DbManager.getInstance().handleSQL(
					"AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_RUN_TIMES", SQlData, sqlType, tableName);
			if(null != objData) {
				return objData;
			}
		}
		
		return null;
	}
	
	/**
	 * Converts each non-null component bean; a null input or all-null entries give an empty list,
	 * never null.
	 */
	private ArrayList<ListAppBean> createListAppBeanLst(ArrayList<Object> beanLst) {
		ArrayList<ListAppBean> appLst = new ArrayList<ListAppBean>();
		if(null != beanLst){
			for(Object bean : beanLst){
				if(null != bean) {
					appLst.add(createListAppBean(new AppUpgradeBeanAdapter(bean)));
				}
			}
		}
		return appLst;
	}

	/**
	 * The component orders the list and returns its own beans, which are converted back; with no
	 * component an empty list is returned, not the input.
	 */
	public ArrayList<ListAppBean> sortUpgradeList(ArrayList<ListAppBean> listAppBeanLst, boolean isForNotify){
		ArrayList<ListAppBean> list = null;
		if(null != appUpgradeInvoke) {
			ArrayList<Object> newAppUgradeBeanLst = appUpgradeInvoke.sortUpgradeList(listAppBeanLst, isForNotify);
			list = createListAppBeanLst(newAppUgradeBeanLst);
		}else{
			list = new ArrayList<ListAppBean>();
		}
		return list;
	}
	
	public void saveUpgradeNumToDB(ArrayList<ListAppBean> upgradeAppList,
			int fromType, boolean isNeedIgnore){
		// A null list, as checkUpgradeApp passes, is handed to the component unchanged.
		if(null != appUpgradeInvoke) {
			appUpgradeInvoke.saveUpgradeNumToDB(upgradeAppList, fromType, isNeedIgnore);
		}
	}
	
	public boolean isSuperStarApp(String pkName){
		if( null != pkName && pkName.length() > 0 && null != appUpgradeInvoke) {
			return appUpgradeInvoke.isSuperStarApp(pkName);
		}else{
			return false;
		}
	}
	
	@Override
	public void upgradeAppNotification(String title, String content, String pkName){
		NotificationUtil.upgradeAppNotification(title, content, pkName);
	}

	@Override
	public void sendUpgradeNumNotification(CharSequence content1,CharSequence content2, boolean forBootComplete) {
		NotificationUtil.sendUpgradeNumNotification(content1, content2, forBootComplete);
	}

	@Override
	public void postRunnableDelayedToHandler(Runnable r, long delayMillis) {
		UiInstance.getInstance().postRunnableDelayedToHandler(r, delayMillis);
	}

	@Override
	public void sendUpgradeNumNotification(CharSequence content1,CharSequence content2, int num) {
		NotificationUtil.sendUpgradeNumNotification(content1, content2, num);
	}

	public void setReported(){
		if(null != appUpgradeInvoke) {
			appUpgradeInvoke.setReported();
		}
	}
	
	public void setSuperAppPCA(int i){
		if(null != appUpgradeInvoke) {
			appUpgradeInvoke.setSuperAppPCA(i);
		}
	}
	
	public void setAppListPCA(int i){
		if(null != appUpgradeInvoke) {
			appUpgradeInvoke.setAppListPCA(i);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getNorUpgradePopContent(int superSize, int newSize, ArrayList beanList) {
		if(null == beanList){
			return null;
		}
		Resources res = DaemonApplication.mContext.getResources();
		String popTitle = null;
		String bodyStr = null;
		String cutOffSizeStr = null;

		ArrayList<IAppUpgradeBean> appUpgradeBeanLst = new ArrayList<IAppUpgradeBean>();
		for(Object ob : beanList){
			// Each raw component bean is wrapped so its name, version and description can be read
			// through IAppUpgradeBean.
			IAppUpgradeBean bean = new AppUpgradeBeanAdapter(ob);
			appUpgradeBeanLst.add(bean);
		}
		
		if (newSize > 0) {
			// Saved size in megabytes with one decimal, e.g. newSize 5500000 gives "5.2"; it stays
			// null when newSize is not positive, and is only used in the size-bearing strings.
			cutOffSizeStr = "" + getSize(newSize);
		}
		if (superSize > 0) {
			if (newSize > 0) {
				if (appUpgradeBeanLst.size() == 1) {
					popTitle = String.format(
							res.getString(R.string.upgrade_super_one_title),
							appUpgradeBeanLst.get(0).getName() + " v"
									+ appUpgradeBeanLst.get(0).getNewversion());
					IAppUpgradeBean bean =appUpgradeBeanLst.get(0);
					String des = bean.getDescription();
					// With a single star app, its own description is preferred as the body; the
					// generic string is used only when the description is empty.
					if(!TextUtils.isEmpty(des)){
						bodyStr = des;
					}else{
						bodyStr = String.format(res.getString(R.string.upgrade_super_cutoff_size_one_body), cutOffSizeStr);
					}
				} else if (appUpgradeBeanLst.size() == 2) {
					popTitle = String.format(
							res.getString(R.string.upgrade_super_one_title),
							appUpgradeBeanLst.get(0).getName()
									+ " , "
									+ appUpgradeBeanLst.get(1).getName());
					bodyStr = String.format(
							res.getString(R.string.upgrade_super_cutoff_size_two_body),
							appUpgradeBeanLst.size(), cutOffSizeStr);
				} else if (appUpgradeBeanLst.size() > 2) {
					popTitle = String.format(
							res.getString(R.string.upgrade_super_one_title),
							appUpgradeBeanLst.get(0).getName()
									+ " , "
									+ appUpgradeBeanLst.get(1).getName())
							+ "...";
					bodyStr = String.format(
							res.getString(R.string.upgrade_super_cutoff_size_two_body),
							appUpgradeBeanLst.size(), cutOffSizeStr);
				}
			} else {
				if (appUpgradeBeanLst.size() == 1) {
					popTitle = String.format(
							res.getString(R.string.upgrade_super_one_title),
							appUpgradeBeanLst.get(0).getName() + " v"
									+ appUpgradeBeanLst.get(0).getNewversion());
					IAppUpgradeBean bean =appUpgradeBeanLst.get(0);
					String des = bean.getDescription();
					if(!TextUtils.isEmpty(des)){
						bodyStr = des;
					}else{
						bodyStr = res.getString(R.string.upgrade_super_one_body);
					}
				} else if (appUpgradeBeanLst.size() == 2) {
					popTitle = String.format(
							res.getString(R.string.upgrade_super_one_title),
							appUpgradeBeanLst.get(0).getName()
									+ " , "
									+ appUpgradeBeanLst.get(1).getName());
					bodyStr = String.format(
							res.getString(R.string.upgrade_super_two_body),
							appUpgradeBeanLst.size());
				} else if (appUpgradeBeanLst.size() > 2) {
					popTitle = String.format(
							res.getString(R.string.upgrade_super_one_title),
							appUpgradeBeanLst.get(0).getName()
									+ " , "
									+ appUpgradeBeanLst.get(1).getName())
							+ "...";
					bodyStr = String.format(
							res.getString(R.string.upgrade_super_two_body),
							appUpgradeBeanLst.size());
				}
			}
		} else {
			if (newSize > 0) {
				if (appUpgradeBeanLst.size() == 1) {
					popTitle = res.getString(R.string.upgrade_normal_one_title);
					bodyStr = String.format(
							res.getString(R.string.upgrade_normal_cutoff_size_one_body),
							appUpgradeBeanLst.get(0).getName() + " v"
									+ appUpgradeBeanLst.get(0).getNewversion(),
							cutOffSizeStr);
				} else if (appUpgradeBeanLst.size() == 2) {
					// For two or more normal apps the title reuses the star-app two-body string,
					// formatted with the app count.
					popTitle = String.format(
							res.getString(R.string.upgrade_super_two_body),
							appUpgradeBeanLst.size());
					bodyStr = String.format(
							res.getString(R.string.upgrade_normal_cutoff_size_two_body),
							appUpgradeBeanLst.get(0).getName()
									+ " , "
									+ appUpgradeBeanLst.get(1).getName(),
							cutOffSizeStr);
				} else if (appUpgradeBeanLst.size() > 2) {
					popTitle = String.format(
							res.getString(R.string.upgrade_super_two_body),
							appUpgradeBeanLst.size());
					bodyStr = String
							.format(res.getString(R.string.upgrade_normal_cutoff_size_two_body),
									appUpgradeBeanLst.get(0).getName()
											+ " , "
											+ appUpgradeBeanLst.get(1).getName()
											+ "...", cutOffSizeStr);
				}
			} else {
				if (appUpgradeBeanLst.size() == 1) {
					popTitle = res.getString(R.string.upgrade_normal_one_title);
					bodyStr = String.format(
							res.getString(R.string.upgrade_normal_one_body),
							appUpgradeBeanLst.get(0).getName() + " v"
									+ appUpgradeBeanLst.get(0).getNewversion());
				} else if (appUpgradeBeanLst.size() == 2) {
					popTitle = String.format(
							res.getString(R.string.upgrade_super_two_body),
							appUpgradeBeanLst.size());
					bodyStr = String.format(
							res.getString(R.string.upgrade_normal_one_body),
							appUpgradeBeanLst.get(0).getName()
									+ " , "
									+ appUpgradeBeanLst.get(1).getName());
				} else if (appUpgradeBeanLst.size() > 2) {
					popTitle = String.format(
							res.getString(R.string.upgrade_super_two_body),
							appUpgradeBeanLst.size());
					bodyStr = String.format(
							res.getString(R.string.upgrade_normal_one_body),
							appUpgradeBeanLst.get(0).getName()
									+ " , "
									+ appUpgradeBeanLst.get(1).getName()
									+ "...");
				}
			}
		}
		
		// Either entry can be null when the list is empty; callers must handle that.
		return new String[] { popTitle, bodyStr };
	}

	/**
	 * Converts bytes to megabytes rounded to one decimal. For 5500000: 5500000 / 1048576 = 5.245,
	 * times 10 = 52.45, rounded to 52, divided by 10 = 5.2. The cast applies to the rounded long
	 * before the division, so the result keeps its decimal.
	 */
	private double getSize(double size) {
		double calculatenum = 0;
		if (size > 0) {
			double sizes = (double) (size);
			calculatenum = (double) Math
					.round(sizes / 1024 / 1024 * 10) / 10;
		}
		// Small or non-positive sizes never show as 0: 30000 bytes rounds to 0 and becomes 0.1.
		if (calculatenum <= 0) {
			calculatenum = 0.1;
		}
		return calculatenum;
	}

	@Override
	public String getWifiUpgradeText() {
		return DaemonApplication.mContext.getResources().getString(
				R.string.wifi_upgrade_text);
	}

	@Override
	public String getWifiUpgradeStarAppText() {
		return DaemonApplication.mContext.getResources().getString(
				R.string.wifi_upgrade_star_app_text);
	}

	@Override
	public Object getNoUpgradeAppText() {
		return DaemonApplication.mContext.getResources().getString(
				R.string.no_upgrade_app);
	}

	@Override
	public Object getUpgradeCanText() {
		return DaemonApplication.mContext.getResources().getString(
				R.string.upgrade_can);
	}

	@Override
	public Object getUpgradDengText() {
		return DaemonApplication.mContext.getResources().getString(
				R.string.upgrade_deng);
	}

	@Override
	public Object getUpgradeAppsText() {
		return DaemonApplication.mContext.getResources().getString(
				R.string.upgrade_apps);
	}

}
