/*
 * Routes database work from the daemon to a database component that is loaded at run time, and
 * turns its untyped results back into host bean types. The constructor creates a jar loader and
 * calls reloadPlugin, which gets a dex loader from it, instantiates the component's entry class
 * and wraps it in DBInvokeAdapter as dbInvoke. Callers pass a function name, a payload, an
 * operation type and a table string to handleSQL, directly or through execute, query or update.
 * handleSQL maps the type to a short code, forwards the call, and for known table and function
 * pairs rebuilds the result through the list, map and sparse-array converters, which all delegate
 * to single-object create methods built on per-type adapters. dbInvoke is the shared state:
 * reloadPlugin replaces it, and handleSQL and the version methods read it, and none of these takes
 * a lock.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.dbms;

import android.util.SparseArray;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.sms.SmsFunUseDataItem;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppAction;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecordBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ICallbackVersion;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.JarClassLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.AppActionAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.AppStatAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.AppUpgradeBeanAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.DownloadInfoAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.PushRecordBeanAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.SmsFunUseDataItemAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.db.DBInvokeAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.db.IDBInvoke;

import dalvik.system.DexClassLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**守护进程和工具包的数据库相关操作类
 */
public final class DbManager implements ICallbackVersion {

    /** TAG */
    private static final String TAG = "DbManager";
    /**测试用  如果是测试数据设置true默认是false*/
    public static final boolean isTestJar = false;
    /**
     * Single shared instance. It is created lazily by getInstance while holding the class lock.
     */
    private static DbManager dbUtils    = null;
    /** 数据库组件入口类名 */
    public static final String DBCOMPT = "com.drarivik.ShouJiKong.AndroidDaemon.complements.db.DBCompt";
    /**
     * Stays null when the component jar could not be loaded. Every method that uses it checks for
     * null first.
     */
    private IDBInvoke dbInvoke = null;
    /**
     * Created once in the constructor with the name "dbcompt" and never reassigned. Every
     * reloadPlugin call asks it for its current dex loader, so a reload uses whichever loader it
     * reports at that moment.
     */
    private JarClassLoader dbComptLoader = null;

    /**
     * 获取实例对象
     * @return DbManager
     */
    public static DbManager getInstance() {
        // The whole body runs under the class lock. The first caller runs the constructor, which
        // loads the component jar, while other callers wait.
        synchronized (DbManager.class) {
            // The check and the assignment both run under the lock, so two threads arriving
            // together still produce one instance, and the constructor with its jar loading runs
            // once.
            if (dbUtils == null) {
                dbUtils = new DbManager();
            }
            // The same object is returned for the life of the process. Only reloadPlugin changes
            // which component sits behind it.
            return dbUtils;
        }
    }

    /**
     * Loads the component at program start.
     */
    public static void init() {
        // The instance is discarded. Calling this moves the constructor's jar loading to a chosen
        // point instead of the first database call.
        getInstance();
    }
    /**私有构造，加载数据库组件包 */
    private DbManager() {
        // The jar loader has to exist before reloadPlugin, because that method takes the
        // current dex loader from it.
        dbComptLoader = new JarClassLoader(DaemonApplication.instance, "dbcompt");
        // If loading fails the instance is still created and returned, with dbInvoke left null.
        reloadPlugin();
    }

    /**
     * execute, query and update are the names the callers use; each runs handleSQL.
     */
    public Object execute(String sqlFunctionName, Object SQlData, SQLType type, String mTableName) {
        return handleSQL(sqlFunctionName, SQlData, type, mTableName);
    }

    public Object query(String sqlFunctionName, Object SQlData, SQLType type, String mTableName) {
        return handleSQL(sqlFunctionName, SQlData, type, mTableName);
    }

    /**
     * Only the type argument reaches the component as an operation. For example, passing
     * SQLType.QUERY to update still sends code 5, exactly as query would.
     */
    public Object update(String sqlFunctionName, Object SQlData, SQLType type, String mTableName) {
        return handleSQL(sqlFunctionName, SQlData, type, mTableName);
    }

    /**
     * handle SQL
     * @param sqlFunctionName SQL
     * @param SQlData SQL data
     * @param type SQL方法类型
     *
     * @param mTableName 表名
     *
     * @return 返回的数据
     */
    public Object handleSQL(String sqlFunctionName, Object SQlData, SQLType type, String mTableName) {
        // Sends the call to the loaded component and turns its raw result into host beans for the
        // table and function pairs listed below. Any other pair gets the component's result back
        // as it came. The result is null when no component is loaded or when type is null.
        Object iDbBean =  null;
        // With no component loaded nothing below runs, and the null result cannot be told apart
        // from a component that returned null itself.
        if (dbInvoke != null) {
            // -1 stands for a type with no code, which only happens for a null type. The range
            // check below then skips the call, so the method returns null.
            short typeInt = -1;
            // The component receives these numbers, not the enum. Renumbering them changes which
            // operation the component runs.
            if (type == SQLType.INSERT) {
                // For example, SQLType.INSERT is sent as 1, SQLType.QUERY as 5 and SQLType.OTHER
                // as 6.
                typeInt = 1;
            } else if (type == SQLType.DELETE) {
                typeInt = 2;
            } else if (type == SQLType.UPDATA) {
                typeInt = 3;
            } else if (type == SQLType.DROP) {
                typeInt = 4;
            } else if (type == SQLType.QUERY) {
                typeInt = 5;
            } else if (type == SQLType.OTHER) {
                typeInt = 6;
            }
            // A code outside 1 to 6 means none of the branches above matched. The component is
            // then never called, and iDbBean stays null.
            if (typeInt >= 1 && typeInt <= 6) {//保证不出错
                // Table and function names are compared as exact literal strings. A name that does
                // not match any branch leaves the raw component result in place.
                iDbBean = dbInvoke.handleSQL(sqlFunctionName, SQlData, typeInt, mTableName);
                // Conversion needs both strings to match. A known function name sent with a
                // different table string is not converted, and its result comes back raw.
                if ("TABLE_NAME_MARKETAPPLIST".equals(mTableName)) {//表名 升级APP 信息
                    // This result becomes an ArrayList of ListAppBean, built through
                    // AppUpgradeBeanAdapter for each row.
                    if ("AppDbAdapter.QUERY_ALL_UPGRADE_APP".equals(sqlFunctionName)) {
                            // Conversion runs only for a non-empty list. An empty list, or a
                            // result of some other type, is returned as the component gave it.
                            if (iDbBean instanceof ArrayList) {
                                // The cast is unchecked. Elements stay typed as Object and are
                                // only read through the adapter, so no element type is checked at
                                // this point.
                                ArrayList<Object> iAppBeanLst = (ArrayList<Object>) iDbBean;
                                // An empty list comes back as the component's own list instance.
                                // It has no elements, so a caller that iterates it as ListAppBean
                                // has nothing to cast.
                                if (iAppBeanLst != null && iAppBeanLst.size() > 0) {
                                    // Null rows are dropped during conversion. For example, three
                                    // rows with one null give a list of two beans.
                                    iDbBean = createListAppBeanLst(iAppBeanLst);
                                }
                            }


                    } else if ("AppDbAdapter.QUERY_APP_BY_PACKAGENAME".equals(sqlFunctionName)) {
                            // For single-object queries a null result passes through as null. Any
                            // non-null result is converted.
                            if (iDbBean != null) {
                                // One app row found by package name becomes a single ListAppBean,
                                // using the same field copy that the list query uses.
                                iDbBean = createListAppBean(iDbBean);

                            }
                     }
                } else if ("TABLE_NAME_MARKETDOWNLOADINGAPPLIST".equals(mTableName)) {//表名下载APP表

                    // Every query on this table ends in DownloadInfo: lists become ArrayList of
                    // DownloadInfo, and single lookups become one DownloadInfo.
                    if ("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP".equals(sqlFunctionName)) {
                            if (iDbBean instanceof ArrayList) {
                                ArrayList<Object> iDownLst = (ArrayList<Object>) iDbBean;
                                if (iDownLst != null && iDownLst.size() > 0) {
                                    iDbBean = createDownloadInfoList(iDownLst);
                                }
                            }
                    } else if ("DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID".equals(sqlFunctionName)) {
                            if (iDbBean != null) {
                                // A lookup by app id returns one object, or null, which is passed
                                // through as null.
                                iDbBean = createDownloadInfo(iDbBean);

                            }
                    }else if ("DownloadingAppDbAdapter.QUERY_INSTALLLED_APP_BY_PACKAGENAME".equals(sqlFunctionName)) {
                            if (iDbBean != null) {
                                // The installed-app lookup by package name goes through the same
                                // DownloadInfo conversion as the lookup by app id.
                                iDbBean = createDownloadInfo(iDbBean);

                            }
                    }else if ("DownloadingAppDbAdapter.QUERY_DOWNLOAD_STOP_APP".equals(sqlFunctionName)) {
                            if (iDbBean instanceof ArrayList) {
                                ArrayList<Object> iDownLst = (ArrayList<Object>) iDbBean;
                                if (iDownLst != null && iDownLst.size() > 0) {
                                    // Stopped downloads and, below, successful downloads share
                                    // this list conversion, so both give DownloadInfo lists with
                                    // null rows removed.
                                    iDbBean = createDownloadInfoList(iDownLst);
                                }
                            }
                    }else if ("DownloadingAppDbAdapter.QUERY_DOWNLOAD_SUCCESS_APP".equals(sqlFunctionName)) {
                            if (iDbBean instanceof ArrayList) {
                                ArrayList<Object> iDownLst = (ArrayList<Object>) iDbBean;
                                if (iDownLst != null && iDownLst.size() > 0) {
                                    iDbBean = createDownloadInfoList(iDownLst);
                                }
                            }
                    }

                } else if ("TABLE_NAME_MARKETREPORTSAPPLIST".equals(mTableName)) {
                    // Rows from the report table are also converted to ListAppBean through the
                    // upgrade adapter, not through a report-specific type.
                    if ("AppReportAdapter.QUERY_REPORT_APP_BY_ID".equals(sqlFunctionName)) {//根据pkgName 查询已举报表table_name_marketreportsapplist信息
                            if (iDbBean != null) {
                                iDbBean = createListAppBean(iDbBean);
                            }
                    } else if ("AppReportAdapter.QUERY_REPORT_APP_BY_IDS".equals(sqlFunctionName)) {//根据pkgNamelist 查询已举报表信息
                            if (iDbBean instanceof ArrayList) {
                                ArrayList<Object> iAppBeanLst = (ArrayList<Object>) iDbBean;
                                if (iAppBeanLst != null && iAppBeanLst.size() > 0) {
                                    // Looking up by several package names and listing all reports
                                    // both give ListAppBean lists with null rows dropped.
                                    iDbBean = createListAppBeanLst(iAppBeanLst);
                                }
                            }
                    } else if ("AppReportAdapter.QUERY_ALL_REPORT_APPS".equals(sqlFunctionName)) {
                            if (iDbBean instanceof ArrayList) {
                                ArrayList<Object> iAppBeanLst = (ArrayList<Object>) iDbBean;
                                if (iAppBeanLst != null && iAppBeanLst.size() > 0) {
                                    iDbBean = createListAppBeanLst(iAppBeanLst);
                                }
                            }
                    }

                } else if ("TABLE_NAME_MARKETMD5APPLIST".equals(mTableName)) {
                    // MD5 rows become ListAppBean as well. Their hash is carried in the bean's MD5
                    // field, which createListAppBean copies through getMD5.
                    if ("AppMD5Adapter.QUERY_APP_MD5_BY_PKNAME".equals(sqlFunctionName)) {//根据pkgName 查询MD5信息
                            if (iDbBean != null) {
                                iDbBean = createListAppBean(iDbBean);
                            }
                    } else if ("AppMD5Adapter.QUERY_ALL_APP_MD5".equals(sqlFunctionName)) {
                            if (iDbBean instanceof ArrayList) {
                                ArrayList<Object> iAppBeanLst = (ArrayList<Object>) iDbBean;
                                if (iAppBeanLst != null && iAppBeanLst.size() > 0) {
                                    iDbBean = createListAppBeanLst(iAppBeanLst);
                                }
                            }
                    }

                } else if ("TABLE_NAME_APPRUN".equals(mTableName)) {
                    // Results are AppStat beans, either in a map keyed by string or in a list,
                    // depending on which shape the component returned.
                    if ("AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_RUN_TIMES".equals(sqlFunctionName)) {//按照启动次数排序
                            // This query's result is handled as either a string-keyed map or a
                            // list. Once a map is converted it is no longer an ArrayList, so the
                            // list check below leaves it alone.
                            if (iDbBean instanceof HashMap) {
                                HashMap<String, Object> iAppBeanLst = (HashMap<String, Object>) iDbBean;
                                if (iAppBeanLst != null && iAppBeanLst.size() > 0) {
                                    // Entries with null values are dropped, so the converted map
                                    // can have fewer keys than the component's map.
                                    iDbBean = createAppStatMap(iAppBeanLst);
                                }
                            }

                            // An empty HashMap is not an ArrayList, so it skips this check too and
                            // is returned unconverted.
                            if (iDbBean instanceof ArrayList) {
                                ArrayList<Object> iAppBeanLst = (ArrayList<Object>) iDbBean;
                                if (iAppBeanLst != null && iAppBeanLst.size() > 0) {
                                    iDbBean = createAppStatList(iAppBeanLst);
                                }
                            }
                    } else if ("AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_TOTAL_TIME".equals(sqlFunctionName)) {//按照使用时长排序
                            // Same two result shapes as the run-times query above, in the same
                            // order.
                            if (iDbBean instanceof HashMap) {
                                HashMap<String, Object> iAppBeanLst = (HashMap<String, Object>) iDbBean;
                                if (iAppBeanLst != null && iAppBeanLst.size() > 0) {
                                    iDbBean = createAppStatMap(iAppBeanLst);
                                }
                            }

                            if (iDbBean instanceof ArrayList) {
                                ArrayList<Object> iAppBeanLst = (ArrayList<Object>) iDbBean;
                                if (iAppBeanLst != null && iAppBeanLst.size() > 0) {
                                    iDbBean = createAppStatList(iAppBeanLst);
                                }
                            }
                    } else if ("AppRunStatAdapter.QUERY_APPSTAT_LIMIT_APPS".equals(sqlFunctionName)) {
                            // Only the list shape is converted for this query. A map returned here
                            // would pass back raw.
                            if (iDbBean instanceof ArrayList) {
                                ArrayList<Object> iAppBeanLst = (ArrayList<Object>) iDbBean;
                                if (iAppBeanLst != null && iAppBeanLst.size() > 0) {
                                    iDbBean = createAppStatList(iAppBeanLst);
                                }
                            }
                    }

                } else if ("TABLE_NAME_PUSHRECORDLIST".equals(mTableName)) {
                    // Both push-record orderings are converted the same way. The order of the
                    // component's list is kept, minus null entries.
                    if ("PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE".equals(sqlFunctionName)) {//push record
                            if (iDbBean instanceof ArrayList) {
                                ArrayList<Object> iAppBeanLst = (ArrayList<Object>) iDbBean;
                                if (iAppBeanLst != null && iAppBeanLst.size() > 0) {
                                    iDbBean = createPushRecordBeanList(iAppBeanLst);
                                }
                            }

                    } else if ("PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE_AND_CREATETIME".equals(sqlFunctionName)) {
                            if (iDbBean instanceof ArrayList) {
                                ArrayList<Object> iAppBeanLst = (ArrayList<Object>) iDbBean;
                                if (iAppBeanLst != null && iAppBeanLst.size() > 0) {
                                    iDbBean = createPushRecordBeanList(iAppBeanLst);
                                }
                            }
                    }
                } else if ("TABLE_NAME_SMSFUNUSE".equals(mTableName)) {
                    // These results use int-keyed SparseArrays at two levels, in contrast to the
                    // string-keyed maps used for app statistics and actions.
                    if ("SmsFunUseStatAdapter.ACTION_GET_ALLDATA".equals(sqlFunctionName)) {//短信功能使用统计相关数据
                            // The data is nested: outer key, then inner key, then item. Both
                            // levels of keys are kept in the converted result.
                            if (iDbBean instanceof SparseArray) {
                                // The cast to nested SparseArray of Object is unchecked. Inner
                                // values are only read through SmsFunUseDataItemAdapter during
                                // conversion.
                                SparseArray<SparseArray<Object>> iAppBeanLst = (SparseArray<SparseArray<Object>>) iDbBean;
                                if (iAppBeanLst != null && iAppBeanLst.size() > 0) {
                                    iDbBean = createSmsFunUseDataItemLists(iAppBeanLst);
                                }
                            }
                    } else if ("SmsFunUseStatAdapter.ACTION_ADD_ONEITEM".equals(sqlFunctionName)) {
                            // Adding one item returns the stored item, which is converted like a
                            // single query result.
                            if (iDbBean != null) {
                                iDbBean = createSmsFunUseDataItem(iDbBean);
                            }

                    }
                }else if ("TABLE_NAME_APP_ACTION".equals(mTableName)) {//应用行为记录
                    // Only this query on the action table is converted. Any other function name on
                    // the table returns the raw component result.
                    if ("AppActionAdapter.QUERY_APPACTION_ORDER_BY_ACTIVETIME".equals(sqlFunctionName)) {
                            // The values are lists per key. Keys whose list is null or empty are
                            // dropped by createAppActionMap.
                            if (iDbBean instanceof HashMap) {
                                // The cast assumes every value is an ArrayList. A value of another
                                // type would surface as a ClassCastException while iterating
                                // inside createAppActionMap.
                                HashMap<String, ArrayList<Object>> iAppBeanLst = (HashMap<String, ArrayList<Object>>) iDbBean;
                                if (iAppBeanLst != null && iAppBeanLst.size() > 0) {
                                    iDbBean = createAppActionMap(iAppBeanLst);
                                }
                            }

                    }

                }
            }
        }
        // The result is either a converted bean structure, the component's raw object, or null
        // when no component is loaded or no call was made.
        return iDbBean;
    }

    /**
     * 得到应用行为实体对象集合
     * @param beanLst hashmap对象  参数对象
     *
     * @return  集合
     */
    private HashMap<String,ArrayList<AppAction>> createAppActionMap(
            HashMap<String, ArrayList<Object>> beanLst) {
        // Null or empty input gives null, not an empty map.
        HashMap<String,ArrayList<AppAction>>  appLst = null;
        // The test repeats what handleSQL already checked, so the null return matters only if this
        // method is called from somewhere else.
        if (beanLst != null && beanLst.size() > 0) {
            // Both the source and the result are HashMaps, so key order has no meaning. Any
            // ordering lives inside each key's list, which is copied in source order.
            appLst = new HashMap<String, ArrayList<AppAction>>();
            for (Map.Entry<String, ArrayList<Object>> iStr: beanLst.entrySet()) {
                ArrayList<Object> iAppActions = iStr.getValue();
                // Keys whose list is null or empty are left out of the result.
                if (iAppActions != null && iAppActions.size() > 0) {
                    ArrayList<AppAction> iApps = new ArrayList<AppAction>();
                    for (Object iapp: iAppActions) {
                        // Null entries are skipped, so an output list can be shorter than its
                        // source. For example, [a, null, b] gives two actions.
                        if (iapp != null) {
                            // The element is non-null here, so createAppAction always returns a
                            // bean, never null, into the list.
                            iApps.add(
                                    createAppAction(iapp));
                        }
                    }
                    // The emptiness test runs before nulls are filtered out. So a key whose list
                    // is [null, null] is kept, with an empty list.
                    appLst.put(iStr.getKey(), iApps);
                }
            }
        }
        return appLst;
    }

    /**
     * 得到应用运行统计实体对象集合
     * @param beanLst hashmap对象  参数对象
     *
     * @return  集合
     */
    private HashMap<String,AppStat> createAppStatMap(HashMap<String, Object> beanLst) {
        // Null or empty input gives null, not an empty map.
        HashMap<String,AppStat>  appLst = null;
        if (beanLst != null && beanLst.size() > 0) {
            appLst = new HashMap<String, AppStat>();
            for (Map.Entry<String, Object> iStr: beanLst.entrySet()) {
                // Keys with a null value are left out of the result.
                if (iStr.getValue() != null) {
                    // createAppStat gets a non-null value here, so every stored AppStat is a real
                    // bean.
                    appLst.put(iStr.getKey(), createAppStat(iStr.getValue()));
                }
            }
        }
        return appLst;

    }

    /**
     *创建短信使用 SparseArray<SparseArray<Object>> 到
     *SparseArray<SparseArray<SmsFunUseDataItem>>映射
     * @param beanLst 多维集合对象
     * @return 满足条件的集合对象
     */
    private SparseArray<SparseArray<SmsFunUseDataItem>>createSmsFunUseDataItemLists( SparseArray<SparseArray<Object>> beanLst) {
        // Null or empty input gives null, not an empty array.
        SparseArray<SparseArray<SmsFunUseDataItem>>  smsFunUseDataItemList = null;
        // SparseArray has no iterator in this code. Both levels are walked by index from 0 to
        // size() minus 1.
        if (beanLst != null && beanLst.size() > 0) {
            smsFunUseDataItemList = new SparseArray<SparseArray<SmsFunUseDataItem>>();
            for (int i = 0; i < beanLst.size(); i++) {
                // The value at index i and the key fetched with keyAt(i) below come from the same
                // position, which keeps each inner array under its original outer key.
                SparseArray<Object> iDataItems = beanLst.valueAt(i);
                // Outer keys whose inner array is null or empty are left out.
                if (iDataItems != null && iDataItems.size() > 0) {
                    SparseArray<SmsFunUseDataItem> dataItems = new SparseArray<SmsFunUseDataItem>();
                    for (int j = 0; j < iDataItems.size(); j++) {
                        Object iItem = iDataItems.valueAt(j);
                        // Unlike the list converters, null items are kept. createSmsFunUseDataItem
                        // returns null for them, and that null is stored under the same inner key.
                        SmsFunUseDataItem item = createSmsFunUseDataItem(iItem);
                        // Inner keys are copied as they are. For example, an inner array {3: item,
                        // 7: null} gives {3: bean, 7: null}.
                        dataItems.put(iDataItems.keyAt(j), item);
                    }

                    // An inner array whose items are all null is still kept, because the size
                    // check above counts entries, not non-null items.
                    smsFunUseDataItemList.put(beanLst.keyAt(i), dataItems);
                }
            }
        }
        return smsFunUseDataItemList;
    }

    /**
     *创建短信使用 Object 到SmsFunUseDataItem 映射
     * @param beanLst 组件返回的数据对象
     * @return SmsFunUseDataItem
     */
    private SmsFunUseDataItem createSmsFunUseDataItem(Object beanLst) {
        // In this class the list and map callers pass only non-null values here. The null branch
        // is reached only from the nested SMS conversion.
        if (beanLst == null) {
            return null;
        }
        // The component object is read through the adapter, and its fields are set on a new host
        // bean. A field added to the bean needs a line here, or it stays at its default.
        SmsFunUseDataItemAdapter iSmsFunUseDataItem = new SmsFunUseDataItemAdapter(beanLst);
        SmsFunUseDataItem sItem =  new SmsFunUseDataItem();
        // These three setters are the whole copy, so a converted item carries only function type,
        // use count and time.
        sItem.setmFunType(iSmsFunUseDataItem.getmFunType());
        sItem.setmUseNum(iSmsFunUseDataItem.getmUseNum());
        sItem.setmTime(iSmsFunUseDataItem.getmTime());

        return sItem;
    }
    /**
     *创建推送记录实体集合对象映射
     * @param beanLst 集合对象
     * @return 满足条件的集合对象
     */
    private ArrayList<PushRecordBean> createPushRecordBeanList(ArrayList<Object> beanLst) {
        // Null or empty input gives null, not an empty list.
        ArrayList<PushRecordBean> appLst = null;
        // A null or empty list gives null. handleSQL never calls this with an empty list, so
        // callers there see the raw empty list instead.
        if (beanLst != null && beanLst.size() > 0) {
            appLst = new ArrayList<PushRecordBean>();
            // Null elements are skipped, so indexes in the result do not line up with the input.
            // For example, [a, null, b] gives two records.
            for (Object Lst: beanLst) {
                if (Lst != null) {
                    // createPushRecordBean never returns null for a non-null element, so the
                    // result holds no null entries.
                    appLst.add(createPushRecordBean(Lst));
                }
            }
        }
        return appLst;
    }
    /**
     *创建应用运行统计实体集合对象映射
     * @param beanLst 集合对象
     * @return 满足条件的集合对象
     */
    private ArrayList<AppStat> createAppStatList(ArrayList<Object> beanLst) {
        // Null or empty input gives null, not an empty list.
        ArrayList<AppStat> appLst = null;
        if (beanLst != null && beanLst.size() > 0) {
            appLst = new ArrayList<AppStat>();
            // Null elements are skipped, so the result can be shorter than the input.
            for (Object Lst: beanLst) {
                if (Lst != null) {
                    // The component's order is kept. For example, [a, null, b] gives AppStat beans
                    // for a and b in that order.
                    appLst.add(createAppStat(Lst));
                }
            }
        }
        return appLst;
    }
    /**
     *创建下载信息实体集合对象映射
     * @param beanLst 集合对象
     * @return 满足条件的集合对象
     */
    private ArrayList<DownloadInfo> createDownloadInfoList(ArrayList<Object> beanLst) {
        // Null or empty input gives null, not an empty list.
        ArrayList<DownloadInfo> appLst = null;
        if (beanLst != null && beanLst.size() > 0) {
            appLst = new ArrayList<DownloadInfo>();
            // Null elements are skipped, so the result can be shorter than the input.
            for (Object Lst: beanLst) {
                if (Lst != null) {
                    // Each element is wrapped in its own DownloadInfoAdapter inside
                    // createDownloadInfo. No adapter is shared between rows.
                    appLst.add(createDownloadInfo(Lst));
                }
            }
        }
        return appLst;
    }
    /**
     *创建本地应用实体集合对象映射
     * @param beanLst 集合对象
     * @return 满足条件的集合对象
     */
    private ArrayList<ListAppBean> createListAppBeanLst(ArrayList<Object> beanLst) {
        // Null or empty input gives null, not an empty list.
        ArrayList<ListAppBean> appLst = null;
        if (beanLst != null && beanLst.size() > 0) {
            appLst = new ArrayList<ListAppBean>();
            // Null elements are skipped, so the result can be shorter than the input.
            for (Object Lst: beanLst) {
                if (Lst != null) {
                    // Element order carries over from the component list, minus nulls, as in the
                    // other list converters.
                    appLst.add(createListAppBean(Lst));
                }
            }
        }
        return appLst;
    }

    /**
     * 创建PushRecordBean
     * @param beanLst 组件返回的数据对象
     * @return PushRecordBean
     */
    private PushRecordBean createPushRecordBean(Object beanLst) {
        // The null check matters only for callers other than createPushRecordBeanList, which
        // already skips null elements.
        if (beanLst == null) {
            return null;
        }
        // Fields are read through the adapter and set one by one. A field missing here stays at
        // the bean's default.
        PushRecordBeanAdapter iPushRecordBean = new PushRecordBeanAdapter(beanLst);
        // The local variable has the same name as its class. In the setter calls below the name
        // refers to this variable, so they are instance calls on the new bean.
        PushRecordBean PushRecordBean =  new PushRecordBean();
        PushRecordBean.setPushTime(iPushRecordBean.getPushTime());
        // The read-flag is copied through isIsupdate, a boolean-style getter, while the other
        // fields use get-style getters.
        PushRecordBean.setIsupdate(iPushRecordBean.isIsupdate());
        PushRecordBean.setEndShowTime(iPushRecordBean.getEndShowTime());
        PushRecordBean.setDisplayUsage(iPushRecordBean.getDisplayUsage());
        PushRecordBean.setIsreadTime(iPushRecordBean.getIsreadTime());
        PushRecordBean.setIconUrl(iPushRecordBean.getIconUrl());
        PushRecordBean.setShowTime(iPushRecordBean.getShowTime());
        PushRecordBean.setInsertType(iPushRecordBean.getInsertType());
        PushRecordBean.setMinVersion(iPushRecordBean.getMinVersion());
        PushRecordBean.setMaxVersion(iPushRecordBean.getMaxVersion());
        PushRecordBean.setNotice(iPushRecordBean.getNotice());
        PushRecordBean.setId(iPushRecordBean.getId());
        PushRecordBean.setNumber(iPushRecordBean.getNumber());
        PushRecordBean.setTitle(iPushRecordBean.getTitle());
        PushRecordBean.setMessage(iPushRecordBean.getMessage());
        PushRecordBean.setType(iPushRecordBean.getType());
        PushRecordBean.setTimestamp(iPushRecordBean.getTimestamp());
        PushRecordBean.setVisible(iPushRecordBean.getVisible());
        return PushRecordBean;
    }
    /**
     * 创建AppAction
     * @param beanLst 组件返回的数据对象
     * @return AppAction
     */
    private AppAction createAppAction(Object beanLst) {
        if (beanLst == null) {
            return null;
        }
        // Fields are read through the adapter and set one by one. A field missing here stays at
        // the bean's default.
        AppActionAdapter iAppAction = new AppActionAdapter(beanLst);
        // As in createPushRecordBean, the local variable has its class's name, so the setter calls
        // below act on this new instance.
        AppAction AppAction =  new AppAction();
        AppAction.setPackageName(iAppAction.getPackageName());
        AppAction.setName(iAppAction.getName());
        AppAction.setVersionCode(iAppAction.getVersionCode());
        AppAction.setAction(iAppAction.getAction());
        AppAction.setActiveTime(iAppAction.getActiveTime());
        AppAction.setActiveDate(iAppAction.getActiveDate());
        // The last field copied is a flag read through isSjkAction. Any field of AppAction not
        // listed here keeps its default value.
        AppAction.setSjkAction(iAppAction.isSjkAction());

        return AppAction;
    }

    /**
     * 创建AppStat
     * @param beanLst 组件返回的数据对象
     * @return AppStat
     */
    private AppStat createAppStat(Object beanLst) {
        if (beanLst == null) {
            return null;
        }
        // Fields are read through the adapter and set one by one. A field missing here stays at
        // the bean's default.
        AppStatAdapter iAppStat = new AppStatAdapter(beanLst);
        // Run count, total time and single-run time are copied from separate adapter getters.
        // Nothing is derived from them here.
        AppStat appStat =  new AppStat();
        appStat.setPackageName(iAppStat.getPackageName());
        appStat.setRunTimes(iAppStat.getRunTimes());
        appStat.setTotalTime(iAppStat.getTotalTime());
        appStat.setName(iAppStat.getName());
        appStat.setBeginTime(iAppStat.getBeginTime());
        appStat.setRunOneTime(iAppStat.getRunOneTime());
        appStat.setVerCode(iAppStat.getVerCode());

        return appStat;
    }
    /**
     * 创建DownloadInfo
     * @param beanLst 组件返回的数据对象
     * @return DownloadInfo
     */
    private DownloadInfo createDownloadInfo(Object beanLst) {
        if (beanLst == null) {
            return null;
        }
        // Fields are read through the adapter and set one by one. A field missing here stays at
        // the bean's default.
        DownloadInfoAdapter idownload = new DownloadInfoAdapter(beanLst);
        // The bean is new for each row, so changing a returned DownloadInfo does not touch the
        // component's object through this bean.
        DownloadInfo downloadInfo =  new DownloadInfo();
        downloadInfo.setVersionCode(idownload.getVersionCode());
        downloadInfo.setVersionName(idownload.getVersionName());
        downloadInfo.setSignatureSha1(idownload.getSignatureSha1());
        downloadInfo.setSignatureType(idownload.getSignatureType());
        downloadInfo.setMarketName(idownload.getMarketName());
        downloadInfo.setReqHeadLen(idownload.getReqHeadLen());
        downloadInfo.setPkname(idownload.getPkname());
        downloadInfo.setLogoUrl(idownload.getLogoUrl());
        downloadInfo.setIsupgrade(idownload.getIsupgrade());
        downloadInfo.setFileSize(idownload.getFileSize());
        downloadInfo.setAllSize(idownload.getAllSize());
        downloadInfo.setProgress(idownload.getProgress());
        // The download URL is copied through a getter and setter pair spelled Downlaodurl on both
        // sides, so the field matches by that exact spelling.
        downloadInfo.setDownlaodurl(idownload.getDownlaodurl());
        downloadInfo.setStartPos(idownload.getStartPos());
        downloadInfo.setAppid(idownload.getAppid());
        downloadInfo.setAppname(idownload.getAppname());
        downloadInfo.setDownloadstate(idownload.getDownloadstate());
        downloadInfo.setDownloadSuccessTime(idownload.getDownloadSuccessTime());
        downloadInfo.setmMarketAppId(idownload.getmMarketAppId());

        return downloadInfo;
    }

    /**
     * 创建ListAppBean
     * @param beanLst 组件返回的数据对象
     * @return ListAppBean
     */
    private ListAppBean createListAppBean(Object beanLst) {
        if (beanLst == null) {
            return null;
        }
        // The same adapter converts rows from the upgrade, report and MD5 tables. Every row
        // becomes a ListAppBean, and fields a table does not fill come back however the adapter
        // reports them.
        AppUpgradeBeanAdapter bean = new AppUpgradeBeanAdapter(beanLst);
        // This single copy serves upgrade, single-app, report and MD5 rows, so a field added here
        // shows up in all of those results.
        ListAppBean beanApp = new ListAppBean();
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
        // The logo bytes are handed from the adapter to the bean in a single call. Whether the
        // array is shared or copied depends on those two classes.
        beanApp.setLogoBytes(bean.getLogoBytes());
        beanApp.setDownLoadType(bean.getDownLoadType());
        beanApp.setDownloadRankInt( bean.getDownloadRankInt());
        beanApp.setAdPopupTypes(bean.getAdPopupTypes());
        beanApp.setVirusKind(bean.getVirusKind());
        beanApp.setId(bean.getId());
        // The size is taken from getSizeInt.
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
        beanApp.setPosition(bean.getPosition());
        return beanApp;


    }

    /**
     * 更新dbCom包
     */
    public void reloadPlugin() {
        // This is public and takes no lock, so it can run while handleSQL is reading dbInvoke on
        // another thread.
        try {
            // The old component is shut down and cleared before the new one is loaded. If loading
            // then fails, dbInvoke stays null rather than keeping the old component. From the
            // clear until a new one is set, handleSQL returns null.
            if (dbInvoke != null) {
                // If onDestroy throws, the assignment to null is skipped, the catch logs the
                // error, and the old component stays in dbInvoke.
                dbInvoke.onDestroy();
                dbInvoke = null;
            }
            // A null loader leaves dbInvoke null, and the failure is not logged.
            DexClassLoader loader = dbComptLoader.getCurDexClassLoader
                    (DaemonApplication.instance);
            // The loader may differ between calls, so the entry class is looked up again on every
            // reload instead of being cached.
            if (loader != null) {
                Class<?> dbComptInvokeClass =
                        loader.loadClass(DBCOMPT);
                if (dbComptInvokeClass != null) {
                    // newInstance needs DBCOMPT to have an accessible no-argument constructor.
                    // Otherwise it throws, and the catch below handles it.
                    Object dbCompt = dbComptInvokeClass.newInstance();
                    // The raw component object is kept only inside the adapter. All later calls,
                    // including onDestroy and the version queries, go through this wrapper.
                    dbInvoke = new DBInvokeAdapter(DaemonApplication.instance, dbCompt);
                }
            }
        } catch (Exception e) {
            // Every failure here is only logged. The caller cannot tell whether a component is
            // loaded except through getVersion returning -1.
            Log.error(TAG, e + "");
        }
    }


    /**
     * The callback version this host side offers to the component.
     */
    @Override
    public int version() {
        // Fixed at 1 whether or not a component is loaded, unlike the two methods below, which
        // depend on dbInvoke.
        return 1;
    }

    /**
     * Otherwise this is the component's own minimum callback version, for comparison against
     * version() on this side.
     */
    public int supportedMinversion() {
        // -1 when no component is loaded.
        return dbInvoke != null ? dbInvoke.supportedMinCallbackVersion() : -1;
    }

    /**
     * A result of -1 is the only signal a caller has that the constructor or the last reloadPlugin
     * call failed to load a component.
     */
    public int getVersion() {
        // -1 when no component is loaded. Otherwise this is the component's own version number.
        return dbInvoke != null ? dbInvoke.getVersion() : -1;
    }
}
