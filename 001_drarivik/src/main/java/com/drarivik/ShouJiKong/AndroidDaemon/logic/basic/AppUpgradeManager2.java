/*
 * Bridges the daemon and an upgrade-check plugin loaded at run time. reloadPlugin loads a class
 * from the "appupgrade" jar through JarClassLoader, wraps it in an AppUpgradeInvokeAdapter and
 * hands this singleton to it as its log, database, network, UI, MD5, alarm, net-data, upgrade and
 * pop-up callbacks. The public forwarders return a neutral value (false, 0, -1, null or an empty
 * list) while no plugin is loaded, so reloadPlugin must succeed before their answers mean
 * anything. In the other direction the plugin calls back here for database access, texts,
 * notifications and network requests, and its objects are copied into ListAppBean through
 * AppUpgradeBeanAdapter. A reload asked for while the plugin is running is deferred through
 * reloadPending until onResponse finds it idle.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.IMicroService.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppPackageHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.AlarmUpdateReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppScanResult;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.HomeThemeBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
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
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.ResponseCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.UpgradeRequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PushRecordManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.UiStatusManager;

import dalvik.system.DexClassLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppUpgradeManager2
        implements NetworkChangeListener,
        ResponseCallback,
        ICallbackVersion,
        IDdDataCallback,
        ILogCallback,
        INetWorkStateCallback,
        IUiHandleCallback,
        IAlarmUpdateReceiverCallback,
        IApkCheckMd5Callback,
        IAppUpgradeCallback,
        IAppUpgradeNetDataCallback,
        IAppUpgradePopCallback {
    private static final String TAG = AppUpgradeManager2.class.getSimpleName();

    /**
     * Lazily created by getInstance and never replaced afterwards.
     */
    private static AppUpgradeManager2 instance;
    /**
     * Public cache of upgradable apps keyed by package name. notifyUpdateCurAppHashMap rebuilds it
     * from the TABLE_NAME_MARKETAPPLIST query, ManagerRefreshTask adds single entries, and
     * syncUpgradeState reads it, loading it first when it is empty and no check is running.
     */
    public static ConcurrentHashMap<String, ListAppBean> upgradeAppMap = new ConcurrentHashMap<>();
    /**
     * Listeners told the outcome of a collect by notifyCollectResult; addCollectListener keeps out
     * entries already present.
     */
    private ArrayList<EngineListener> collectListeners = new ArrayList<>();
    /**
     * Created once in the constructor for the "appupgrade" name; reloadPlugin asks it for its
     * current DexClassLoader on every reload.
     */
    private JarClassLoader pluginLoader = null;
    /**
     * Null until reloadPlugin succeeds and reset to null when a reload throws, which is why every
     * forwarder checks it first.
     */
    private IAppUpgradeInvoke upgradeInvoker = null;
    // set when a reload was requested while the plugin was still running
    private boolean reloadPending = false;

    /**
     * Only prepares the loader; no plugin class is loaded until reloadPlugin runs.
     */
    private AppUpgradeManager2() {
        pluginLoader = new JarClassLoader(DaemonApplication.instance, "appupgrade");
    }

    /**
     * Checks for an existing instance twice, outside and inside the class lock, so calls after the
     * first skip the lock entirely.
     */
    public static AppUpgradeManager2 getInstance() {
        if (instance == null) {
            synchronized (AppUpgradeManager2.class) {
                if (instance == null) {
                    instance = new AppUpgradeManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Copies the plugin bean into a new ListAppBean one property at a time, reading size through
     * getSizeInt. A null bean gives null. State is not among the copied properties, so callers
     * that later read getState see whatever a fresh ListAppBean holds.
     */
    private static ListAppBean toListAppBean(IAppUpgradeBean bean) {
        if (bean == null) {
            return null;
        } else {
            ListAppBean result = new ListAppBean();
            result.setVersioncode(bean.getVersioncode());
            result.setNewversioncode(bean.getNewversioncode());
            result.setPkname(bean.getPkname());
            result.setNewversion(bean.getNewversion());
            result.setVersion(bean.getVersion());
            result.setName(bean.getName());
            result.setSoureApkUrl(bean.getSoureApkUrl());
            result.setPatchLoadUrl(bean.getPatchLoadUrl());
            result.setIsSysApp(bean.getIsSysApp());
            result.setSignatureSha1(bean.getSignatureSha1());
            result.setMD5(bean.getMD5());
            result.setOldSize(bean.getOldSize());
            result.setNeedlist_app_checked(bean.isNeedlist_app_checked());
            result.setSearchResult(bean.getSearchResult());
            result.setTab1(bean.getTab1());
            result.setPath(bean.getPath());
            result.setmAppMark(bean.getmAppMark());
            result.setmAppMarkName(bean.getmAppMarkName());
            result.setSubCatalogName(bean.getSubCatalogName());
            result.setmAppKindId(bean.getmAppKindId());
            result.setDownloadTime(bean.getDownloadTime());
            result.setCatalog(bean.getCatalog());
            result.setMarketname(bean.getMarketname());
            result.setmMinsdkVersion(bean.getmMinsdkVersion());
            result.setUnion(bean.getUnion());
            result.setAction(bean.getAction());
            result.setAppUsedRank(bean.getAppUsedRank());
            result.setSignatureType(bean.getSignatureType());
            result.setUpgradeListbean(bean.isUpgradeListbean());
            result.setTempprogressdata(bean.getTempprogressdata());
            result.setTotalNum(bean.getTotalNum());
            result.setAdActionTypes(bean.getAdActionTypes());
            result.setLogoBytes(bean.getLogoBytes());
            result.setDownLoadType(bean.getDownLoadType());
            result.setDownloadRankInt(bean.getDownloadRankInt());
            result.setAdPopupTypes(bean.getAdPopupTypes());
            result.setVirusKind(bean.getVirusKind());
            result.setId(bean.getId());
            result.setSize(bean.getSizeInt());
            result.setPatchSize(bean.getPatchSize());
            result.setOfficialSigSha1(bean.getOfficialSigSha1());
            result.setLastUpdateTime(bean.getLastUpdateTime());
            result.setDownloadUrl(bean.getDownloadUrl());
            result.setLogoUrl(bean.getLogoUrl());
            result.setDownloadSuccessTime(bean.getDownloadSuccessTime());
            result.setTagName(bean.getTagName());
            result.setFirstLetter(bean.getFirstLetter());
            result.setIsAtuoUninstalling(bean.isAtuoUninstalling());
            result.setLogoThUrls(bean.getLogoThUrls());
            result.setmMarketAppId(bean.getmMarketAppId());
            result.setUpdateInfo(bean.getUpdateInfo());
            result.setDescription(bean.getDescription());
            result.setAppUsedRank(bean.getAppUsedRank());
            result.setSignatureMd5(bean.getSignatureMd5());

            return result;
        }
    }

    /**
     * Removes, in place, entries of download type 3 or marked as upgrade-list beans whose state
     * is not 1 (activated). Null entries are kept. The same list object is returned, and null is
     * returned unchanged.
     */
    public static Object filterAppList(ArrayList<ListAppBean> list) {
        if (null != list) {
            for (int i = 0; i < list.size(); ) {
                ListAppBean appInfo = list.get(i);

                if (null != appInfo) {
                    if (appInfo.getDownLoadType() == 3 || appInfo.isUpgradeListbean()) {
                        if (appInfo.getState() != 1) {
                            // After removing at i, stepping i back lets the i++ at the bottom
                            // revisit the same index, which now holds the next element. For
                            // example, with [A (type 3, state 0), B], A is removed, i becomes -1,
                            // then 0, and B is read next.
                            list.remove(i);
                            i--;
                        }
                    }
                }
                // Once every entry has been removed, logs the fact and leaves the loop.
                if (list.size() == 0) {
                    Logger.debug(TAG, "remove getAppFilterList list from map!");

                    break;
                }
                i++;
            }
        }
        return list;
    }

    /**
     * Wraps each non-null plugin object in an adapter and converts it, so null elements are
     * dropped and the result can be shorter than the input. A null list gives an empty list rather
     * than null.
     */
    private static ArrayList<ListAppBean> toAppBeans(ArrayList<Object> list) {
        ArrayList<ListAppBean> result = new ArrayList<>();
        if (list != null) {
            for (Object o : list) {
                if (o != null) {
                    result.add(toListAppBean(new AppUpgradeBeanAdapter(o)));
                }
            }
        }
        return result;
    }

    @Override
    public int getNetworkType(Context context) {
        return ConnectionChangedReceiver.getNetworkType(context);
    }

    @Override
    public Object getNoUpgradeAppText() {
        // The text getters below resolve strings from the application's resources, so the plugin
        // receives texts in the device's current locale.
        return DaemonApplication.instance.getResources().getString(R.string.no_upgradable_apps);
    }

    /**
     * Builds the pop-up title and body as a two-element String array. Branches first on type,
     * where a positive type names the apps in the title and otherwise the title is a generic
     * new-version line or a count. It then branches on whether a positive byte size is included in
     * the body and on whether there are one, two or more apps. A null list returns null, while an
     * empty list yields an array holding two nulls.
     */
    @Override
    public Object getNorUpgradePopContent(int type, int size, ArrayList list) {
        if (list == null) {
            return null;
        }
        Resources res = DaemonApplication.instance.getResources();
        // Each raw plugin object is wrapped so that names, versions and descriptions can be read
        // through IAppUpgradeBean.
        ArrayList<IAppUpgradeBean> appInfos = new ArrayList<>();
        for (Object o : list) {
            appInfos.add(new AppUpgradeBeanAdapter(o));
        }

        String sizemm = null;
        double size1 = 0;
        // Byte size to megabytes with one decimal. 1,572,864 bytes gives 1536 KB, then 1.5 MB,
        // then round(15) / 10 = 1.5, so sizemm is "1.5". For 20,000 bytes the value rounds to 0.0,
        // and the next line shows it as 0.1. sizemm stays null when size is not positive, but only
        // the size branches read it.
        if (size > 0) {
            size1 = size / 1024.0; // 以KB为单位
            size1 = size1 / 1024.0; // 以M为单位
            size1 = (double) Math.round(size1 * 10) / 10; // 保留一位小数
            sizemm = "" + (size1 <= 0 ? 0.1 : size1);
        }

        String title = null;
        String content = null;
        if (type > 0) {
            if (size > 0) {
                // A single app shows its name and new version in the title; its description is
                // preferred as the body and the size text is used only when the description is
                // empty.
                if (appInfos.size() == 1) {
                    title = String.format(res.getString(R.string.upgrade_pop_title_has_new),
                            appInfos.get(0).getName() + " v" + appInfos.get(0).getNewversion());
                    content = appInfos.get(0).getDescription();
                    if (TextUtils.isEmpty(content)) {
                        content = String.format(res.getString(R.string.upgrade_pop_size), sizemm);
                    }
                } else if (appInfos.size() == 2) {
                    title = String.format(res.getString(R.string.upgrade_pop_title_has_new),
                            appInfos.get(0).getName() + " , " + appInfos.get(1).getName());
                    content = String.format(res.getString(R.string.upgrade_pop_count_size), appInfos.size(), sizemm);
                } else if (appInfos.size() > 2) {
                    title = String.format(res.getString(R.string.upgrade_pop_title_has_new),
                            appInfos.get(0).getName() + " , " + appInfos.get(1).getName()) + "...";
                    content = String.format(res.getString(R.string.upgrade_pop_count_size), appInfos.size(), sizemm);
                }
            } else {
                if (appInfos.size() == 1) {
                    title = String.format(res.getString(R.string.upgrade_pop_title_has_new),
                            appInfos.get(0).getName() + " v" + appInfos.get(0).getNewversion());
                    content = appInfos.get(0).getDescription();
                    if (TextUtils.isEmpty(content)) {
                        content = res.getString(R.string.upgrade_pop_tap_to_see);
                    }
                } else if (appInfos.size() == 2) {
                    title = String.format(res.getString(R.string.upgrade_pop_title_has_new),
                            appInfos.get(0).getName() + " , " + appInfos.get(1).getName());
                    content = String.format(res.getString(R.string.upgrade_pop_count), appInfos.size());
                } else if (appInfos.size() > 2) {
                    title = String.format(res.getString(R.string.upgrade_pop_title_has_new),
                            appInfos.get(0).getName() + " , " + appInfos.get(1).getName()) + "...";
                    content = String.format(res.getString(R.string.upgrade_pop_count), appInfos.size());
                }
            }
        } else {
            if (size > 0) {
                if (appInfos.size() == 1) {
                    title = res.getString(R.string.upgrade_pop_title_new_version);
                    content = String.format(res.getString(R.string.upgrade_pop_app_size),
                            appInfos.get(0).getName() + " v" + appInfos.get(0).getNewversion(), sizemm);
                } else if (appInfos.size() == 2) {
                    title = String.format(res.getString(R.string.upgrade_pop_count), appInfos.size());
                    content = String.format(res.getString(R.string.upgrade_pop_apps_size),
                            appInfos.get(0).getName() + " , " + appInfos.get(1).getName(), sizemm);
                } else if (appInfos.size() > 2) {
                    title = String.format(res.getString(R.string.upgrade_pop_count), appInfos.size());
                    // Here the ellipsis goes inside the names argument, so it sits before the size
                    // in the formatted body.
                    content = String.format(res.getString(R.string.upgrade_pop_apps_size),
                            appInfos.get(0).getName() + " , " + appInfos.get(1).getName() + "...", sizemm);
                }
            } else {
                if (appInfos.size() == 1) {
                    title = res.getString(R.string.upgrade_pop_title_new_version);
                    content = String.format(res.getString(R.string.upgrade_pop_apps),
                            appInfos.get(0).getName() + " v" + appInfos.get(0).getNewversion());
                } else if (appInfos.size() == 2) {
                    title = String.format(res.getString(R.string.upgrade_pop_count), appInfos.size());
                    content = String.format(res.getString(R.string.upgrade_pop_apps),
                            appInfos.get(0).getName() + " , " + appInfos.get(1).getName());
                } else if (appInfos.size() > 2) {
                    title = String.format(res.getString(R.string.upgrade_pop_count), appInfos.size());
                    content = String.format(res.getString(R.string.upgrade_pop_apps),
                            appInfos.get(0).getName() + " , " + appInfos.get(1).getName() + "...");
                }
            }
        }
        return new String[]{title, content};
    }

    @Override
    public Object getUpgradDengText() {
        return DaemonApplication.instance.getResources().getString(R.string.upgrade_pop_and_more);
    }

    @Override
    public Object getUpgradeAppsText() {
        return DaemonApplication.instance.getResources().getString(R.string.upgrade_apps_count);
    }

    @Override
    public Object getUpgradeCanText() {
        return DaemonApplication.instance.getResources().getString(R.string.upgrade_pop_can_upgrade);
    }

    @Override
    public Object getWifiUpgradeStarAppText() {
        return DaemonApplication.instance.getResources().getString(R.string.upgrade_pop_wifi_downloaded_app);
    }

    @Override
    public Object getWifiUpgradeText() {
        return DaemonApplication.instance.getResources().getString(R.string.upgrade_pop_wifi_downloaded);
    }

    /**
     * -1 signals that no plugin is loaded.
     */
    public final int getVersion() {
        if (upgradeInvoker != null) {
            return upgradeInvoker.getVersion();
        }
        return -1;
    }

    /**
     * Database gateway for the plugin. Optype 1 to 6 maps to SQLType, and any other optype or an
     * empty action returns null. Only the action names below are acted on, each with its own rule
     * for object. A rule that is not met either falls through to null or returns 0, as noted for
     * each action.
     */
    @Override
    public Object handleSQL(String action, Object object, short optype, String type) {
        if (!TextUtils.isEmpty(action)) {
            SQLType typeEnum = null;

            switch (optype) {
                case 1:
                    typeEnum = SQLType.INSERT;
                    break;
                case 2:
                    typeEnum = SQLType.DELETE;
                    break;
                case 3:
                    typeEnum = SQLType.UPDATA;
                    break;
                case 4:
                    typeEnum = SQLType.DROP;
                    break;
                case 5:
                    typeEnum = SQLType.QUERY;
                    break;
                case 6:
                    typeEnum = SQLType.OTHER;
                    break;
            }

            if (typeEnum != null) {
                // Runs only when no argument object is given, and the result is returned only when
                // it is an ArrayList; anything else ends as null.
                if ("AppDbAdapter.QUERY_ALL_UPGRADE_APP".equals(action)) {
                    if (object == null) {
                        object = DbManager.getInstance().execute(action, object, typeEnum, type);
                        if (object != null && object instanceof ArrayList) {
                            return object;
                        }
                    }
                } else if ("AppMD5Adapter.QUERY_ALL_APP_MD5".equals(action)) {
                    if (object == null) {
                        object = DbManager.getInstance().execute(action, object, typeEnum, type);
                        if (object != null && object instanceof HashMap) {
                            return object;
                        }
                    }
                } else if ("AppDbAdapter.UPGRADE_OR_INSERT_APP_ALL".equals(action)) {
                    if (object instanceof ArrayList) {
                        ArrayList res = (ArrayList) object;
                        if (res != null) {
                            ArrayList<ListAppBean> appList = toAppBeans(res);
                            if (appList != null) {
                                object = DbManager.getInstance()
                                        .execute(action, appList, typeEnum, type);

                                return object;
                            }
                        }
                    }
                } else if ("AppDbAdapter.UPGRADE_OR_INSERT_APP".equals(action)) {
                    // The instanceof test is false only for null, so a null object ends as null
                    // and any other object is converted and written.
                    if (object instanceof Object) {
                        ListAppBean appInfo = toListAppBean(new AppUpgradeBeanAdapter(object));
                        if (appInfo != null) {
                            object = DbManager.getInstance()
                                    .execute(action, appInfo, typeEnum, type);
                            return object;
                        }
                    }
                } else if ("AppDbAdapter.DELETE_ALL_UPGRADE_FROM_MARKETLIST".equals(action)) {
                    // Deletes only when called with no argument object; otherwise 0 is returned
                    // and nothing is executed.
                    if (object == null) {
                        return DbManager.getInstance()
                                .execute(action, object, typeEnum, type);
                    }
                    return 0;
                } else if ("PushRecordAdapter.DEL_RECORD_INFO_BY_TYPE".equals(action)) {
                    // The argument must be the type as a String; anything else returns 0 without
                    // touching the database.
                    if (object instanceof String) {
                        String typeString = (String) object;
                        return DbManager.getInstance()
                                .execute(action, typeString, typeEnum, type);
                    }
                    return 0;
                } else if ("AppDbAdapter.QUERY_IGNORED_APP_ALL".equals(action)) {
                    if (object == null) {
                        return DbManager.getInstance()
                                .execute(action, object, typeEnum, type);
                    }
                } else if ("AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_RUN_TIMES".equals(action)) {
                    // Unlike the other queries, the object is passed through as given, and a null
                    // result ends as null.
                    object = DbManager.getInstance()
                            .execute(action, object, typeEnum, type);
                    if (object != null) {
                        return object;
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void log(int level, String tag, String msg) {
        // Levels 0 to 4 map to verbose, debug, info, warn and error; any other level is silently
        // dropped.
        switch (level) {
            case 0:
                Logger.verbose(tag, msg);
                break;
            case 1:
                Logger.debug(tag, msg);
                break;
            case 2:
                Logger.info(tag, msg);
                break;
            case 3:
                Logger.warn(tag, msg);
                break;
            case 4:
                Logger.error(tag, msg);
                break;
        }
    }

    @Override
    public boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    @Override
    public boolean isWiFiActive(Context context) {
        return NetworkUtil.isWifiConnected(context);
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public void NetworkChangeNotify(int netType) {
        if (NetworkUtil.isWifiConnected(DaemonApplication.instance)) {
            this.loadData(-1, false);
        }
    }

    /**
     * Returns the plugin's verdict for one scan result, or 0 when no plugin is loaded.
     * ManagerRefreshTask treats a positive value as a decision and 1 as an upgrade to record.
     */
    public final int checkBean(AppScanResult result, ListAppBean appInfo, boolean isMd5) {
        if (upgradeInvoker != null) {
            return upgradeInvoker.checkBean(result, appInfo, isMd5);
        }
        return 0;
    }

    /**
     * Removes, in place, cards whose package the plugin knows and whose SHA-1 signature equals
     * that of the plugin's bean, then returns the same map. Lists emptied this way stay in the map
     * as empty values. Every card must be non-null, since its package name is read before any
     * check.
     */
    public final Object filterRecommendationCards(HashMap<String, ArrayList<HomeThemeBean>> map) {
        for (Map.Entry<String, ArrayList<HomeThemeBean>> entry : map.entrySet()) {
            List<HomeThemeBean> list = entry.getValue();
            if (null != list) {
                for (int i = 0; i < list.size(); ) {
                    HomeThemeBean appInfo = list.get(i);

                    String pkname = appInfo.getPkname();
                    String signatureSha1 = appInfo.getSignatureSha1();
                    // isHasApp already rejects null or empty names and returns false without a
                    // plugin, so getAppBean is reached only for packages the plugin reports.
                    if (pkname != null && isHasApp(pkname)) {
                        ListAppBean bean = getAppBean(pkname);
                        if (bean != null && signatureSha1 != null && signatureSha1.equals(bean.getSignatureSha1())) {
                            // Same remove-and-step-back pattern as filterAppList, so the element
                            // that shifts into index i is not skipped.
                            list.remove(i);
                            i--;

                            Logger.debug(TAG,
                                    "getRecommendationAppCardFilterList remove pkname:" + pkname);
                        }
                    }
                    if (list.size() == 0) {
                        Logger.debug(TAG, "getRecommendationAppCardFilterList remove list from map!");

                        break;
                    }
                    i++;
                }
            }
        }

        return map;
    }

    /**
     * No-op while no plugin is loaded.
     */
    public final void loadData(int time_gap, boolean isPush) {
        if (upgradeInvoker != null) {
            upgradeInvoker.loadData(time_gap, isPush);
        }
    }

    public final void setSuperAppPca(int position) {
        if (upgradeInvoker != null) {
            upgradeInvoker.setSuperAppPCA(position);
        }
    }

    @Override
    public void isOverDone() {
        // The plugin's signal that its MD5 work is over; the checked apps are flushed in
        // AppMd5Engine.
        AppMd5Engine.getInstance().flushCheckedApps();
    }

    /**
     * Type 1 removes the package from the plugin's app list and type 2 adds it; other types are
     * ignored. The intent must carry a data string of at least eight characters, or substring
     * throws.
     */
    public final void onPackageIntent(Intent intent, int type) {
        if (type == 1) {
            // strip the "package:" prefix of the data string
            String pkgName = intent.getDataString()
                    .substring(8);

            if (pkgName != null && pkgName.length() > 0) {

                if (pkgName != null && pkgName.length() > 0) {
                    if (upgradeInvoker != null) {
                        upgradeInvoker.removeApp(pkgName);
                    }
                }

            }
        } else if (type == 2) {
            String pkgName = intent.getDataString()
                    .substring(8);

            if (pkgName != null && pkgName.length() >= 0) {
                ListAppBean bean = new ListAppBean();
                // The bean is filled from the installed package. A null or empty package name
                // afterwards is logged as bad data and nothing is added.
                AppPackageHelper.fillAppBean(bean, pkgName, DaemonApplication.instance);
                String pkg = bean.getPkname();
                Logger.debug(TAG, "bean getPkname" + bean.getPkname() + "bean Versioncode:" + bean.getVersioncode());

                if (pkg != null && pkg.length() > 0) {

                    if (pkgName != null && pkgName.length() > 0) {
                        if (upgradeInvoker != null) {
                            upgradeInvoker.putApp(pkgName, bean);
                        }
                    }

                    // When no full check is running, the new app is submitted on its own with
                    // ManagerRefreshTask as the callback, so it is checked right away. During a
                    // running check it is only added to the plugin's list.
                    if (!this.isRunning()) {
                        ArrayList<ListAppBean> list = new ArrayList<>();
                        list.add(bean);

                        UpgradeRequestManager.getInstance()
                                .submit(new ManagerRefreshTask(this, list), list);
                    }

                } else {
                    Logger.debug(TAG, "data error!");
                }
            }

        }
    }

    /**
     * Receives results of requests sent by postAppUpdReq and forwards them to the plugin. A null
     * response or a failed code gives onResult(false). Success with no data, or with an empty
     * list, gives onResult(true) with a null list. Any other success passes the list through.
     * Without a plugin the response is dropped.
     */
    @Override
    public void onResponse(Response response, ArrayList<ListAppBean> params) {
        if (upgradeInvoker != null) {
            if ((response == null || !(Response.ResponseCode.Succeed == response.getResponseCode()))
                    || response.getData() == null) {
                if (response != null && Response.ResponseCode.Succeed == response.getResponseCode()) {
                    upgradeInvoker.onResult(true, null, params);
                } else {
                    upgradeInvoker.onResult(false, null, params);
                }

                if (response == null) {
                    Logger.error(TAG, "middle......................................., null error!");
                } else if (Response.ResponseCode.Succeed == response.getResponseCode()) {
                    Logger.error(TAG, "middle......................................., obj null error!");
                } else {
                    Logger.error(TAG, "middle......................................., network error!");
                }
            } else {
                // The response data is PatchListRequest's list of AppScanResult lists; the cast is
                // unchecked.
                ArrayList<ArrayList<AppScanResult>> list = (ArrayList<ArrayList<AppScanResult>>) response.getData();
                if (list != null && list.size() > 0) {
                    upgradeInvoker.onResult(true, list, params);
                } else {
                   upgradeInvoker.onResult(true, null, params);
                }
            }

            // A reload that was deferred because the plugin was busy runs here, once the plugin
            // reports it is no longer running.
            if (!upgradeInvoker.getIsRunning() && reloadPending) {
                reloadPlugin();
            }
        }
    }

    /**
     * Recreates the list if it is null; contains uses equals, so an equal listener is not added
     * twice.
     */
    public final void addCollectListener(EngineListener l) {
        if (collectListeners == null) {
            collectListeners = new ArrayList<>();
        }
        if (!collectListeners.contains(l)) {
            collectListeners.add(l);
        }
    }

    /**
     * Copies upgrade details from the cached entry for the bean's package onto the bean. When the
     * cached signature type is 4, the upgrade-list flag, patch URL, patch size and signature type
     * are all taken. When only the bean has type 4, just the cached type replaces it. Packages
     * that are not cached leave the bean unchanged.
     */
    public final void syncUpgradeState(ListAppBean bean) {
        if (bean != null) {
            // The cache is loaded from the database only when it is empty and no check is running,
            // so an active check's cache is not overwritten here.
            if (!this.isRunning() && upgradeAppMap
                    .size() <= 0) {
                Object res = DbManager.getInstance()
                        .execute("AppDbAdapter.QUERY_ALL_UPGRADE_APP", null,
                                SQLType.QUERY, "TABLE_NAME_MARKETAPPLIST");
                if (res != null) {
                    // Clears and refills the cache keyed by package name, so a later row with the
                    // same name wins. Each row needs a non-null package name, because
                    // ConcurrentHashMap rejects null keys.
                    upgradeAppMap.clear();
                    ArrayList<ListAppBean> tempList = (ArrayList<ListAppBean>) res;

                    for (int i = 0; i < tempList.size(); i++) {
                        upgradeAppMap
                                .put(tempList.get(i)
                                        .getPkname(), tempList.get(i));
                    }
                }
            }

            if (upgradeAppMap.size() > 0 && upgradeAppMap.containsKey(bean.getPkname())) {
                ListAppBean upBean = upgradeAppMap.get(bean.getPkname());
                if (upBean.getSignatureType() == 4) {
                    bean.setUpgradeListbean(upBean
                            .isUpgradeListbean());
                    bean.setPatchLoadUrl(upBean
                            .getPatchLoadUrl());
                    bean.setPatchSize(upBean.getPatchSize());
                    bean.setSignatureType(upBean
                            .getSignatureType());
                } else if (bean.getSignatureType() == 4 && upBean
                        .getSignatureType() != 4) {
                    bean.setSignatureType(upBean
                            .getSignatureType());
                }
            }
        }
    }

    /**
     * Forwards to the plugin with a fixed 3 as the second argument; does nothing without a plugin.
     */
    public final void saveUpgradeNum(ArrayList<ListAppBean> params, boolean isPush) {
        if (upgradeInvoker != null) {
            upgradeInvoker.saveUpgradeNumToDB(params, 3, isPush);
        }
    }

    /**
     * A null or empty name is answered false without asking the plugin.
     */
    public final boolean isHasApp(String pkgName) {
        if (pkgName != null && pkgName.length() > 0) {
            if (upgradeInvoker != null) {
                return upgradeInvoker.isHasApp(pkgName);
            }
        }
        return false;
    }

    /**
     * Returns a new ListAppBean converted from the plugin's bean, or null for an empty name, an
     * unknown package or no loaded plugin.
     */
    public final ListAppBean getAppBean(String packagename) {
        if (packagename != null && packagename.length() > 0) {
            if (upgradeInvoker != null) {
                IAppUpgradeBean appBean = upgradeInvoker.getApp(packagename);
                if (appBean != null) {
                    return toListAppBean(appBean);
                }
            }
        }
        return null;
    }

    /**
     * Replaces the plugin instance with a fresh one from the current class loader. The flag is
     * cleared first so that a deferred reload retried from onResponse does not repeat forever. If
     * the plugin is running, the flag is set again and the method returns, leaving the old
     * instance in place.
     */
    public final void reloadPlugin() {
        boolean isNull = false;
        reloadPending = false;

        try {
            // A null loader leaves everything unchanged, while a missing class makes loadClass
            // throw, which drops into the catch below.
            DexClassLoader clsLoader = pluginLoader.getCurDexClassLoader(DaemonApplication.instance);
            if (clsLoader != null) {
                Class cls = clsLoader.loadClass("com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.AppUpgradeCompt");
                if (cls != null) {
                    if (upgradeInvoker == null) {
                        isNull = true;
                    } else {
                        if (upgradeInvoker.getIsRunning()) {
                            reloadPending = true;
                            return;
                        }
                        // The old instance is uninitialized before being replaced, and only while
                        // it is idle.
                        upgradeInvoker.unInit();
                    }
                    // The plugin class is instantiated through its no-argument constructor.
                    upgradeInvoker = new AppUpgradeInvokeAdapter(cls, cls.newInstance());
                    if (upgradeInvoker != null) {
                        // The context is set and init is called before any callback is attached;
                        // the ten setters then register this object for each callback role.
                        upgradeInvoker.setContext(DaemonApplication.instance);
                        upgradeInvoker.init();
                        upgradeInvoker.setLogIter(this);
                        upgradeInvoker.setDbDataIter(this);
                        upgradeInvoker.setNetWorkStateIter(this);
                        upgradeInvoker.setCallbackVersion(this);
                        upgradeInvoker.setUiHandleCallback(this);
                        upgradeInvoker.setApkCheckMd5CallbackIter(this);
                        upgradeInvoker.setAlarmUpdateReceiverIter(this);
                        upgradeInvoker.setAppUpgradeNetDataIter(this);
                        upgradeInvoker.setAppUpgradeCallback(this);
                        upgradeInvoker.setAppUpgradePopCallback(this);
                    }
                }
            }
        } catch (Exception e2) {
            Logger.error(TAG, e2.getMessage());
            upgradeInvoker = null;
        }
        // The initial update time is set only when there was no plugin before this call, not on
        // later replacements.
        if (upgradeInvoker != null && isNull) {
            upgradeInvoker.setInitUpgradeUpdateTime();
        }
    }

    public final void setAppListPca(int position) {
        if (upgradeInvoker != null) {
            upgradeInvoker.setAppListPCA(position);
        }
    }

    public final void removeCollectListener(EngineListener l) {
        if (collectListeners != null) {
            collectListeners.remove(l);
        }
    }

    /**
     * Relies on the list being non-null; the field is initialized at construction and no shown
     * code sets it to null.
     */
    public final void clearCollectListeners() {
        collectListeners.clear();
    }

    public final boolean isSuperStarApp(String pkgName) {
        if (pkgName != null && pkgName.length() > 0) {
            if (upgradeInvoker != null) {
                return upgradeInvoker.isSuperStarApp(pkgName);
            }
        }

        return false;
    }

    /**
     * Reports not running when no plugin is loaded, which lets syncUpgradeState and
     * onPackageIntent go ahead.
     */
    public final boolean isRunning() {
        if (upgradeInvoker != null) {
            return upgradeInvoker.getIsRunning();
        }
        return false;
    }

    public final boolean isNotifyUpdateApp() {
        if (upgradeInvoker != null) {
            return upgradeInvoker.getIsNotifyUpdateApp();
        }
        return false;
    }

    public final void setNotifyUpdateApp() {
        if (upgradeInvoker != null) {
            upgradeInvoker.setIsNotifyUpdateApp();
        }
    }

    public final void setLastClickUpdateAllTime() {
        if (upgradeInvoker != null) {
            upgradeInvoker.setLastClickUpdAllAppTime();
        }
    }

    /**
     * The plugin returns raw objects, which are converted back to ListAppBean; false is passed as
     * the second argument. Without a plugin an empty list is returned.
     */
    public final ArrayList<ListAppBean> sortUpgradeList(ArrayList<ListAppBean> updateAppsCache) {
        ArrayList<ListAppBean> result = new ArrayList<>();
        if (upgradeInvoker != null) {
            result = toAppBeans(upgradeInvoker.sortUpgradeList(updateAppsCache, false));
        }
        return result;
    }

    /**
     * Calls syncUpgradeState for each element, so the first call may populate the cache from the
     * database for the rest.
     */
    public final void syncUpgradeList(ArrayList<ListAppBean> AppInfoMarketLists) {
        if (AppInfoMarketLists != null && AppInfoMarketLists.size() > 0) {
            for (int i = 0; i < AppInfoMarketLists.size(); i++) {
                this.syncUpgradeState(AppInfoMarketLists.get(i));
            }
        }
    }

    public final void markReported() {
        if (upgradeInvoker != null) {
            upgradeInvoker.setReported();
        }
    }

    /**
     * Unregisters from ConnectionChangedReceiver when the object is garbage-collected.
     */
    @Override
    protected void finalize() {
        ConnectionChangedReceiver.removeListener(this);
    }

    /**
     * A success calls onFinish and a failure calls onStart on each non-null listener, in insertion
     * order.
     */
    @Override
    public void notifyCollectResult(boolean success) {
        if (collectListeners != null) {
            for (int i = 0; i < collectListeners.size(); i++) {
                EngineListener l = collectListeners.get(i);
                if (l != null) {
                    if (success) {
                        l.onFinish();
                    } else {
                        l.onStart();
                    }
                }
            }
        }
    }

    /**
     * Unlike syncUpgradeState, rebuilds the cache unconditionally; a null query result leaves the
     * current cache untouched.
     */
    @Override
    public void notifyUpdateCurAppHashMap() {
        Object res = DbManager.getInstance().execute("AppDbAdapter.QUERY_ALL_UPGRADE_APP", null,
                SQLType.QUERY, "TABLE_NAME_MARKETAPPLIST");
        if (res != null) {
            ArrayList<ListAppBean> tempList = (ArrayList<ListAppBean>) res;
            upgradeAppMap.clear();
            for (int i = 0; i < tempList.size(); i++) {
                upgradeAppMap.put(tempList.get(i).getPkname(), tempList.get(i));
            }
        }
    }

    @Override
    public void pause() {
        UpgradeRequestManager.getInstance().pause();
    }

    /**
     * Converts the plugin's objects and submits them with this object as callback, so the answer
     * arrives in onResponse.
     */
    @Override
    public void postAppUpdReq(ArrayList<Object> request) {
        ArrayList<ListAppBean> list = toAppBeans(request);
        UpgradeRequestManager.getInstance()
                .submit(this, list);
    }

    @Override
    public void postRunnableDelayedToHandler(Runnable r, long delayMillis) {
        UiManager.getInstance().postRunnableDelayed(r, delayMillis);
    }

    @Override
    public void addToSysList(Object o) {
        // Plugin objects are converted before reaching AppMd5Engine; requestApkMd5Check also
        // passes pri through as the queue priority flag.
        ListAppBean bean = toListAppBean(new AppUpgradeBeanAdapter(o));

        AppMd5Engine.getInstance().addListedApp(bean);
    }

    @Override
    public void requestApkMd5Check(Object o, boolean pri) {
        ListAppBean bean = toListAppBean(new AppUpgradeBeanAdapter(o));

        AppMd5Engine.getInstance().enqueueApp(bean, pri);
    }

    /**
     * The plugin's signal that all work is done asks AppMd5Engine to flush.
     */
    @Override
    public void allFinished() {
        AppMd5Engine.getInstance().requestFlush();
    }

    @Override
    public void setNextAlarm(Context context, long deley) {
        AlarmUpdateReceiver.scheduleUpdateAlarm(context, deley);
    }

    @Override
    public void resume() {
        UpgradeRequestManager.getInstance().resume();
    }

    @Override
    public void savePushInfo(int type, String content, boolean status) {
        PushRecordManager.getInstance().savePushInfo(type, content, status);
    }

    @Override
    public void sendUpgradeNumNotification(CharSequence title, CharSequence contentText, int cmdType) {
        NotificationUtil.showUpgradeNotification(title, contentText, cmdType);
    }

    /**
     * The bshow flag is not read; this overload always calls showNotification with just the title
     * and text.
     */
    @Override
    public void sendUpgradeNumNotification(CharSequence title, CharSequence contentText, boolean bshow) {
        NotificationUtil.showNotification(title, contentText);
    }

    @Override
    public void updateNumFromGetUpgradeChange(int num) {
        UiStatusManager.getInstance().updateUpgradeNum(num);
    }

    @Override
    public void upgradeAppNotification(String title, String content, String tipsMarquee) {
        NotificationUtil.showAppUpgradeNotification(title, content, tipsMarquee);
    }

}
