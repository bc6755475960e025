/*
 * Feeds a list view with rows of app beans and push-record entries, drawing normal rows as app
 * item views and the positions in headerPositions as text label rows. Data arrives through
 * setData, or through addHeader, which puts a tag bean first, lets PushRecordManager load records
 * into the list, sorts it and hands it back. Download progress broadcasts and upgrade-collection
 * callbacks change the same beans in place and redraw the list. A tap on a row's action button
 * picks install, launch, download, an upgrade dialog or push-record handling from the bean's
 * download type; a row tap opens a detail screen or handles a push record. The constructor
 * registers two listeners that unregisterListeners removes, and mapPath gets a new current value
 * before each navigation.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.IMicroService.device.DeviceInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ActivityLifecycleHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppTaskHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.db.NotificationIdStore2;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParams;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.EngineListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecordBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecordListBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailParam;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.AppActionCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.ToptenBasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ActionCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PushRecordManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.ViewBinder;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.AppManagerActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchItemClickListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeHelperActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.common.kinfoc.MapPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public final class RecommendationNormalAppAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, ViewBinder {
    /**
     * Rows shown by the adapter. getCount, getItem and getView index into it, setData and
     * addHeader replace it with the caller's list (no copy), and the download listener changes its
     * beans in place.
     */
    ArrayList<ListAppBean> appList = new ArrayList();
    /**
     * Beans from appList whose upgrade flag is set. setData rebuilds it only outside
     * RecommendationAppActivity, and each collect finish passes it to
     * AppUpgradeManager2.syncUpgradeList.
     */
    ArrayList<ListAppBean> upgradeList = new ArrayList();
    /**
     * Navigation path. Its current value is set before each activity start, and onClick encodes it
     * into the clicked bean.
     */
    MapPath mapPath;
    private LayoutInflater inflater;
    /**
     * Added to a row index when onClick stores the bean position and when onItemClick sets the
     * detail page count.
     */
    private int positionOffset = 0;
    Context context;
    /**
     * 列表中的标签位置
     */
    private int headerPosition = -1;
    /**
     * Positions drawn as label rows (view type 1). addHeader adds position 0.
     */
    private TreeSet<Integer> headerPositions = new TreeSet();
    /**
     * Maps a header position to a string resource id. getHeaderTitle picks the closest key at or
     * below a position.
     */
    private SparseArray<Integer> headerTitleResIds = new SparseArray();
    /**
     * True when the context is a RecommendationAppActivity. It skips the upgradeList rebuild in
     * setData and turns on the header title refresh in notifyDataSetChanged.
     */
    private boolean inRecommendationActivity = false;
    /**
     * Passed to every item view bind call in getView.
     */
    private boolean clickable = true;
    /**
     * Handed to AppDownloadManager.startDownload and to the upgrade dialogs.
     */
    private AppActionCallback topTenCallback = null;
    private ActionCallback tabSwitcher = null; // 可能为空
    /**
     * 引擎数据监听。
     */
    private EngineListener appDataListener = new EngineListener() {

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
            // Passes this adapter's upgrade subset to the manager, then redraws.
            AppUpgradeManager2.getInstance().syncUpgradeList(upgradeList);
            notifyDataSetChanged();
        }
    };
    /**
     * Registered with DownloadAppReceiver in the constructor. For each matching bean it stores the
     * progress and download type, and may correct the version code and upgrade flag.
     */
    private DownloadProgressListener downloadListener = new DownloadProgressListener() {

        @Override
        public void onDownloadProgress(int progress, String packageName,
                int id, int downloadType) {

            // setData can store a null list, and then a broadcast has nothing to update.
            if (appList == null) {
                return;
            }
            for (ListAppBean bean : appList) {
                // A bean matches by id when the id is not -1, or by a non-empty package name. The
                // loop does not stop at the first match. With id -1 and package "p", every bean
                // whose package is "p" gets the progress.
                if ((null != bean
                        && -1 != id && bean.getId() == id)
                        || (null != packageName && 0 < packageName.length() && packageName
                                .equals(bean.getPkname()))) {
                    bean.setTempprogressdata(progress);
                    bean.setDownLoadType(downloadType);
                    // Type 3: the bean's version code is replaced by the one read for its
                    // installed package.
                    if (downloadType == 3) {
                        int versionCode = ScreenUtil.getVersionCode(bean.getPkname(), DaemonApplication.instance);
                        bean.setVersioncode(versionCode);
                        // debug模式下的test
                        if (ApkPathHelper.debugMode) {
                            Resources res = context.getResources();
                            BasicActivity.showToast(res.getString(R.string.down_finish, bean.getName()), Toast.LENGTH_SHORT);
                        }

                    } else if (downloadType == -2) {
                        int versionCode = ScreenUtil.getVersionCode(bean.getPkname(), DaemonApplication.instance);
                        if (bean.getVersioncode() == versionCode) {
                            bean.setUpgradeListbean(false);
                            bean.setDownLoadType(3);
                        }
                    }
                    Logger.debug("RecommendationNormalAppAdapter", "downloadtype-->" + bean.getDownLoadType() + "upgrade-->" + bean.isUpgradeListbean());
                    // No redraw while the app detail screen is on top. Otherwise the list redraws
                    // once for each matching bean.
                    if (!UiManager.getInstance().isAppDetailTop()) {
                        notifyDataSetChanged();
                    }
                }
            }
        }
    };

    public RecommendationNormalAppAdapter(Context context, MapPath path, AppActionCallback callback, ActionCallback tabSwitcher) {
        super();
        this.context = context;
        this.appList = new ArrayList<ListAppBean>();
        this.topTenCallback = callback;
        this.tabSwitcher = tabSwitcher;
        this.mapPath = path;
        DownloadAppReceiver.addListener(downloadListener);
        this.inRecommendationActivity = ((Activity) this.context instanceof RecommendationAppActivity);
        AppUpgradeManager2.getInstance().addCollectListener(appDataListener);
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
    }

    /**
     * Gives the row icon's screen position, size and bitmap, which startDownload and the upgrade
     * dialogs receive. Returns null when the holder or its icon view is null.
     */
    private static AnimationParams getIconBounds(NormalAppHolder holder) {
        if (null == holder) {
            return null;
        }
        final AppIconImageViewNew img = holder.itemView.getAppIconNew();
        final int[] location = new int[2];
        AnimationParams animationParams = null;
        if (null != img) {
            img.getLocationOnScreen(location);
            animationParams = new AnimationParams(location[0], location[1], img.getWidth(), img.getHeight(), img.getBitmap());
        }
        return animationParams;
    }

    /**
     * Finds the largest key that is at or below the position, with 0 as the default, and loads
     * that key's string. With keys {0, 5}, position 7 gives key 5 and position 3 gives key 0. A
     * missing resource, or no entry for key 0, makes get or getString throw, and the catch returns
     * null.
     */
    private CharSequence getHeaderTitle(int position) {
        int i = 0;
        int selectRes = 0;
        int key = 0;
        final int size = this.headerTitleResIds.size();
        while (i < size) {
            selectRes = this.headerTitleResIds.keyAt(i);
            if (selectRes <= position && selectRes > key) {
                key = selectRes;
            }
            i++;
        }
        if (this.context != null) {
            try {
                return this.context.getString(this.headerTitleResIds.get(key).intValue());
            } catch (Exception e) {
                return null;
            }
        }
        return null;

    }

    /**
     * First writes the record's read state (updatePushRecord), then chooses an action by sort
     * order in an else-if chain, then always redraws. With sort order 1 and a null tabSwitcher, no
     * branch matches, so only the database write and the redraw happen.
     */
    private void handlePushRecord(PushRecordListBean bean) {
        PushRecordBean mRecordBean = new PushRecordBean();
        updatePushRecord(bean, mRecordBean);

        // Sets the AppManagerActivity flags before switching to tab index 3, then reports the tab
        // show with source "2_<recommend tab>_<download done tab>".
        if (tabSwitcher != null && bean.getSortOrder() == 1) {
            bean.setContentType(0);
            AppManagerActivity.pendingReset = true;
            AppManagerActivity.switchToDownloadDone = true; // 标记需要切换到下载完成tab
            //上报Tab切换情况
            tabSwitcher.switchTab(3);
            String src = "2_" + context.getString(R.string.tab_rec_apps) + "_" + context.getString(R.string.config_mgr_download_done);
            KInfocReporter.reportTabShow(src);
        }

        // 若message为空，则表示消息不能点击
        else if (10000 <= bean.getSortOrder()
                && bean.getSortOrder() <= 10100) {
            bean.setContentType(0);

            if (bean.getMessage() != null) {
                try {

                    JSONObject jsData = new JSONObject(bean.getMessage());

                    Map<String, String> result = new HashMap<String, String>();
                    // isNull is true for a missing key as well as for a JSON null, so such keys
                    // are left out of the map instead of being stored as "null".
                    if (!jsData.isNull("dataPath")) {
                        result.put("dataPath", jsData.getString("dataPath"));
                    }
                    if (!jsData.isNull("parameters")) {
                        result.put("parameters", jsData.getString("parameters"));
                    }
                    // The start time is read as epoch milliseconds. A value of 0 or less adds no
                    // week or date entries.
                    if (bean.getStartTime() > 0) {
                        Date date = new Date(bean.getStartTime());
                        String WEEK = StringUtil.getWeekdayName(date);
                        String dateStr = StringUtil.formatMonthDay(date);

                        result.put("week", WEEK);
                        result.put("date", dateStr);
                    }
                    if (bean.getName() != null) {
                        result.put("title", bean.getName());
                    } else {
                        result.put("title", bean.getLabel());
                    }
                    mapPath.setCurrentPathValue(21);
                    // When this activity is embedded in a parent activity, the parent starts the
                    // new screen; otherwise this activity does.
                    final Activity parent = ((Activity) context).getParent();
                    if (null != parent) {
                        UiManager.getInstance().startActivity(19, 1, result, mapPath, parent);
                    } else {
                        UiManager.getInstance().startActivity(19, 1, result, mapPath, (Activity) context);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (10101 <= bean.getSortOrder()
                && bean.getSortOrder() <= 10200) {
            bean.setContentType(0);
            if (bean.getMessage() != null) {

                try {

                    JSONObject jsData = new JSONObject(bean.getMessage());


                    Map<String, String> result = new HashMap<String, String>();
                    if (!jsData.isNull("pageUrl")) {
                        result.put("pageUrl", jsData.getString("pageUrl"));
                    }

                    if (bean.getName() != null) {
                        result.put("title", bean.getName());
                    } else {
                        result.put("title", bean.getLabel());
                    }

                    mapPath.setCurrentPathValue(21);
                    final Activity parent = ((Activity) context).getParent();
                    if (null != parent) {
                        UiManager.getInstance().startActivity(20, 1, result, mapPath, parent);
                    } else {
                        UiManager.getInstance().startActivity(20, 1, result, mapPath, (Activity) context);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (10201 <= bean.getSortOrder()
                && bean.getSortOrder() <= 10300) {
            bean.setContentType(0);
            if (bean.getMessage() != null) {
                try {
                    JSONObject jsData = new JSONObject(bean.getMessage());
                    AppDetailParam param = new AppDetailParam();

                    if (!jsData.isNull("appId")) {
                        param.setPosition(jsData.getInt("appId"));
                    }
                    if (!jsData.isNull("catalogId")) {
                        param.setListIndex(jsData.getInt("catalogId"));
                    }
                    param.setSelectedIndex(-2);

                    mapPath.setCurrentPathValue(21);
                    Activity parent = ((Activity) context).getParent();
                    if (null != parent) {
                        UiManager.getInstance().startActivity(1, 1, param, mapPath, parent);
                    } else {
                        UiManager.getInstance().startActivity(1, 1, param, mapPath, (Activity) context);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (10303 == bean
                .getSortOrder()) {
            bean.setContentType(0);
            // startTime as a string is the key used by both deletions below, together with the
            // sort order.
            String createTime = String.valueOf(bean.getStartTime());

            if (AppUpgradeManager2.getInstance().isHasApp(ScreenUtil.PACKAGE_NAME) == true) {
                ScreenUtil.openUrl(this.context, null);
            } else {
                AppDetailParam param = new AppDetailParam();
                param.setPosition(10720);
                param.setListIndex(1);
                param.setSelectedIndex(-2);
                param.setPageCount(50001);
                MapPath path = new MapPath();
                UiManager.getInstance().startActivity(1, 1, param, path, (Activity) context);
                BasicActivity.showToast(context.getResources().getString(R.string.superdaemon_download_hint), 0);
            }

            PushRecordManager.getInstance().deleteRecordByTypeAndTime(bean.getSortOrder(), createTime);
            PushRecordManager.getInstance().removeRecordFromList(bean.getSortOrder(), createTime);
        }
        notifyDataSetChanged();
    }

    /**
     * Runs only for contentType 1. Callers then set contentType to 0, so a second tap does not
     * write again. Field names cross over: notice comes from title, title from label, endShowTime
     * from pushTime, pushTime from sortTime. Keep this mapping when changing it.
     */
    private static void updatePushRecord(PushRecordListBean bean, PushRecordBean mRecordBean) {
        if (bean.getContentType() == 1) {
            if (bean.getVisibility() == 2) {
                // The notification key is "<startTime>_<sortOrder>", for example "1500_10005".
                String string = String.valueOf(bean.getStartTime() + "_" + bean.getSortOrder());
                NotificationUtil.cancelNotification(NotificationIdStore2.getId(string));
                NotificationIdStore2.removeId(string);
            }
            // Marks the record invisible and stamps the read time in milliseconds.
            mRecordBean.setVisible(0);
            mRecordBean.setIsreadTime(System.currentTimeMillis());

            mRecordBean.setNotice(bean.getTitle());
            mRecordBean.setTitle(bean.getLabel());
            mRecordBean.setTimestamp(bean.getStartTime());
            mRecordBean.setIconUrl(bean.getLogoThUrls());
            mRecordBean.setType(bean.getSortOrder());
            mRecordBean.setMessage(bean.getMessage());
            mRecordBean.setDisplayUsage(bean.getVisibility());
            mRecordBean.setEndShowTime(bean.getPushTime());
            mRecordBean.setPushTime(bean.getSortTime());
            mRecordBean.setMaxVersion(bean.getMaxVersion());
            mRecordBean.setMinVersion(bean.getMinVersion());

            DbManager.getInstance().update(
                    "PushRecordAdapter.UPDATE_RECORD_INFO_BY_TYPE_AND_CREATETIME",
                    mRecordBean, SQLType.UPDATA, "TABLE_NAME_PUSHRECORDLIST");
        }
    }

    /**
     * Counterpart to the constructor. Because setData and addHeader keep the caller's list, the
     * clear here also empties that caller's list.
     */
    public void unregisterListeners() {
        if (this.appList != null) {
            this.appList.clear();
        }
        if (this.upgradeList != null) {
            this.upgradeList.clear();
        }
        DownloadAppReceiver.removeListener(this.downloadListener);
        AppUpgradeManager2.getInstance().removeCollectListener(this.appDataListener);
    }

    @Override
    public void bindView(View view, int position) {
        ((TextView) view.findViewById(R.id.apps_list_label_title)).setText(getHeaderTitle(position > 0 ? (position - 1) : position));
    }

    /**
     * Stores the given list by reference with an unchecked cast. A null list is accepted, and
     * getCount then returns 0.
     */
    public void setData(Object data) {
        this.appList = (ArrayList) data;
        if (!inRecommendationActivity) {
            upgradeList.clear();
            List<ListAppBean> current = appList;
            List<ListAppBean> upgradeListTmp = upgradeList;
            if (null != current && null != upgradeListTmp) {
                for (int i = 0; i < current.size(); i++) {
                    if (current.get(i).isUpgradeListbean()) {
                        upgradeListTmp.add(current.get(i));
                    }
                }
            }

        }
        Logger.debug("RecommendationNormalAppAdapter", "getView position notifyDataSetChanged........");
        this.notifyDataSetChanged();
    }

    public void setClickable(boolean b) {
        this.clickable = b;
    }

    /**
     * Uses numbering that differs from getItemViewType: 0 for an empty list or position 0, 2 for a
     * header position, 1 otherwise. So header position 0 returns 0, not 2.
     */
    @Override
    public int getViewType(int position) {
        boolean z = false;
        if (getCount() != 0 && position > 0) {
            if (1 == getItemViewType(position)) {
                z = true;
            }
            if (z) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * The null check looks at the list held before, then the list is replaced with data, so data
     * must not be null. The tag bean goes in at index 0 before sorting. Whatever bean ends up at
     * index 0 is drawn as the label row, because position 0 is in headerPositions.
     */
    public void addHeader(Object data) {
        headerPosition = 0;
        ListAppBean tagBean = new ListAppBean();
        if (appList != null) {
            ActivityLifecycleHelper.init(context);
            CharSequence mRecom = context.getResources().getText(R.string.recommend_apps);
            headerPositions.add(0);
            headerTitleResIds.put(0, R.string.recommend_apps);
            tagBean.setTagName(mRecom);
            appList = (ArrayList) data;
            appList.add(0, tagBean);

            PushRecordManager.getInstance().loadRecordList(appList);
            ListAppComparator comparator = new ListAppComparator();
            Collections.sort(appList, comparator);
            PushRecordManager.getInstance().setRecordList(appList);
        }
        notifyDataSetChanged();
    }

    public boolean isClickable() {
        return this.clickable;
    }

    @Override
    public int getCount() {
        // Returns 0 for a null or empty list.
        return (null != appList && appList.size() > 0) ? appList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for any index out of range.
        return (position >= 0 && position < appList.size()) ? appList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position. onItemClick uses the id as the index into appList.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // 1 for header positions and 0 for all others. getViewTypeCount must cover both values.
        return headerPositions.contains(Integer.valueOf(position)) ? 1 : 0;
    }

    /**
     * Creates or reuses a row. Reuse depends on the list view handing back a convertView of the
     * same type, so the holder read from the tag matches. Type 0 binds the bean to an item view;
     * type 1 inflates a label layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.debug("RecommendationNormalAppAdapter", "getView........");
        final int type = getItemViewType(position);
        NormalAppHolder holder = null;
        View view = null;
        final ListAppBean bean = (ListAppBean) getItem(position);
        Logger.debug("RecommendationNormalAppAdapter", "bean size:" + bean.getSortTime());

        if (convertView == null) {
            switch (type) {
                case 0:
                    holder = new NormalAppHolder();
                    view = new RecommendationNormalAppItemView(this.context);

                    // In ToptenBasicActivity contexts the item view is bound together with its
                    // position.
                    if (context instanceof ToptenBasicActivity) {
                        ((RecommendationNormalAppItemView) view).bindAppAtPosition(bean, Boolean.valueOf(clickable), position);
                    } else {
                        ((RecommendationNormalAppItemView) view).bindApp(bean, Boolean.valueOf(clickable));
                    }
                    holder.itemView = (RecommendationNormalAppItemView) view;

                    view.setTag(holder);
                    break;
                case 1:
                    holder = new NormalAppHolder();
                    view = this.inflater.inflate(R.layout.apps_list_label, null);
                    holder.label = (TextView) view.findViewById(R.id.apps_list_label_title);
                    view.setTag(holder);
                    break;

            }
        } else {
            view = convertView;
            switch (type) {
                case 0:
                    holder = (NormalAppHolder) convertView.getTag();
                    if (context instanceof ToptenBasicActivity) {
                        ((RecommendationNormalAppItemView) holder.itemView).bindAppAtPosition(bean, Boolean.valueOf(clickable), position);
                    } else {
                        ((RecommendationNormalAppItemView) holder.itemView).bindApp(bean, Boolean.valueOf(clickable));
                    }
                    break;
                case 1:
                    holder = (NormalAppHolder) convertView.getTag();
                    break;
                default:

            }
        }
        switch (type) {
            case 0:
                // The action button carries the bean, the position and the holder as tags. onClick
                // reads all three back, so these keys must match there.
                holder.button = holder.itemView.getActionButton();
                holder.button.setTag(R.id.apps_list_application_item, bean);
                holder.button.setTag(R.id.first_big_pic, new Integer(position));
                holder.button.setTag(holder);
                holder.button.setOnClickListener(this);
                holder.itemView.setDividersVisible(position);
                return view;
            case 1:
                final ListAppBean item = (ListAppBean) getItem(position);
                holder.label.setText(item.getTagName());
                // An empty listener makes the label view clickable, so a tap on it is handled here
                // and does nothing.
                holder.label.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                return view;
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void notifyDataSetChanged() {
        // While position 0 is the header in RecommendationAppActivity, the header text is written
        // into the bean at index 0 before every redraw.
        if (0 == this.headerPosition && this.inRecommendationActivity && appList != null && !appList.isEmpty()) {
            CharSequence mRecom = context.getResources().getText(R.string.recommend_apps);
            appList.get(0).setTagName(mRecom);
        }
        super.notifyDataSetChanged();
    }

    /**
     * Tags the bean with an action code, path data, position and time, then acts on its download
     * type. Types other than 2, 3, -2 and 9 change only these fields before the final redraw.
     */
    @Override
    public void onClick(View view) {
        BasicActivity.hideKeyboard(context, view);
        final ListAppBean bean = (ListAppBean) view.getTag(R.id.apps_list_application_item);
        // Upgrade beans get action 5 and path value 11; other beans get action 3 and path value 9.
        if (bean.isUpgradeListbean()) {
            bean.setAction(5);
            if (mapPath != null) {
                mapPath.setCurrentPathValue(11);
            }
        } else {
            bean.setAction(3);
            if (mapPath != null) {
                mapPath.setCurrentPathValue(9);
            }
        }

        // try to get the icon bounds:
        final NormalAppHolder holder = (NormalAppHolder) view.getTag();
        // Reads the row index stored by getView and adds positionOffset to it.
        final int upgrade = (Integer) view.getTag(R.id.first_big_pic);
        bean.setTab1(mapPath.getFirstPathKey());
        bean.setPath(mapPath.encodePaths());
        bean.setPosition(upgrade + positionOffset);
        // The download time is stored in seconds.
        bean.setDownloadTime(System.currentTimeMillis() / 1000);
        // Type 2: signature type 1 or 2 on an upgrade bean shows a dialog. Otherwise the APK at
        // the built path is installed, with a fall back to a new download when the install returns
        // false.
        if (bean.getDownLoadType() == 2) {
            if (bean.getSignatureType() == 1 && bean.isUpgradeListbean()) {
                UpgradeAdapter.showUpgradeDialog(bean, R.string.notify_break_focus, R.string.notify_install_app, R.string.notify_continue, null, null, null, mapPath);
            } else if (bean.getSignatureType() == 2 && bean.isUpgradeListbean()) {
                UpgradeAdapter.showUpgradeDialog(bean, R.string.notify_break_downgrade, R.string.notify_install_app, R.string.notify_continue, null, null, null, mapPath);
            } else {
                if (!AppTaskHelper.installDownloadedApk(context, new InstallInfo(bean.getId(), ApkPathHelper.buildApkPath(bean), null))) {
                    AppDownloadManager.getInstance().startDownload(bean, this.topTenCallback, getIconBounds(holder));
                }
            }
        } else if (bean.getDownLoadType() == 3) {
            if (!AppTaskHelper.launchApp(bean.getPkname(), context)) {
                if (!AppTaskHelper.installDownloadedApk(context, new InstallInfo(bean.getId(), ApkPathHelper.buildApkPath(bean), null))) {
                    AppDownloadManager.getInstance().startDownload(bean, this.topTenCallback, getIconBounds(holder));
                }
            }
        } else if (bean.getDownLoadType() == -2) {
            if (bean.getSignatureType() == 1 && bean.isUpgradeListbean()) {
                if (bean.getmMinsdkVersion() > DeviceInfo.getSdkVersion()) {
                    Toast.makeText(context, R.string.recommendation_download_unavailable_by_sdk_version, Toast.LENGTH_SHORT).show();
                } else {
                    if (mapPath != null) {
                        mapPath.setCurrentPathValue(11);
                    }
                    UpgradeAdapter.showUpgradeDialog(bean, R.string.notify_break_signature_change, R.string.notify_download_app, R.string.notify_continue_quit, this.topTenCallback, getIconBounds(holder), null, mapPath);
                }
            } else if (bean.getSignatureType() == 2 && bean.isUpgradeListbean()) {
                if (bean.getmMinsdkVersion() > DeviceInfo.getSdkVersion()) {
                    Toast.makeText(context, R.string.recommendation_download_unavailable_by_sdk_version, Toast.LENGTH_SHORT).show();
                } else {
                    if (mapPath != null) {
                        mapPath.setCurrentPathValue(11);
                    }
                    UpgradeAdapter.showUpgradeDialog(bean, R.string.notify_break_signature, R.string.notify_download_app, R.string.notify_continue_quit, this.topTenCallback, getIconBounds(holder), null, mapPath);
                }
            } else {
                if (bean.getmMinsdkVersion() > DeviceInfo.getSdkVersion()) {
                    Toast.makeText(context, R.string.recommendation_download_unavailable_by_sdk_version, Toast.LENGTH_SHORT).show();
                } else {
                    if (mapPath != null) {
                        if (bean.isUpgradeListbean()) {
                            mapPath.setCurrentPathValue(11);
                        } else {
                            mapPath.setCurrentPathValue(9);
                        }
                        // Push records in orders 10201 to 10300 are written as read before the
                        // download. This runs only while mapPath and tabSwitcher are both
                        // non-null.
                        if (bean instanceof PushRecordListBean) {
                            PushRecordListBean pushBean = (PushRecordListBean) bean;
                            if (tabSwitcher != null && 10201 <= pushBean.getSortOrder()
                                    && pushBean.getSortOrder() <= 10300) {

                                PushRecordBean mRecordBean = new PushRecordBean();
                                updatePushRecord(pushBean, mRecordBean);

                                pushBean.setContentType(0);
                            }
                            notifyDataSetChanged();
                        }
                    }
                    AppDownloadManager.getInstance().startDownload(bean, this.topTenCallback, getIconBounds(holder));
                }
            }
        } else if (bean.getDownLoadType() == 9) {
            if (!AppUpgradeHelperActivity.isShowing) {
                handlePushRecord((PushRecordListBean) bean);
            }
        }
        // Redraws after every branch, even when a branch has already redrawn.
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Header views of a list view report id -1, and getItem(-1) returns null, so such taps do
        // nothing.
        if (id < -1) {
            return;
        }
        final ListAppBean item = (ListAppBean) getItem((int) id);
        if (item != null) {

            // State 1 beans are treated as push records, and the cast needs that type.
            if (item.getState() == 1) {
                handlePushRecord((PushRecordListBean) item);
            } else {
                Logger.info("RecommendationNormalAppAdapter", "onItemClick！" + item.getId());
                // Several setters get values under other names: iconUrl gets the name, packageName
                // the version, versionName the last update time, and upgrade and cancel texts the
                // sizes as strings.
                final AppDetailParam param = new AppDetailParam();
                param.setPosition(item.getId());
                param.setListIndex(item.getCatalog());
                param.setSelectedIndex(item.getDownLoadType());
                // The page count is the row index plus positionOffset. For example, id 4 with
                // offset 0 gives 4.
                param.setPageCount((int) id + positionOffset);
                param.setPicType(Cache.PIC_TYPE.PUSHRECORD_ICON);
                param.setIconUrl(item.getName());
                param.setFlags(item.getDownloadRankInt());
                param.setVersionName(item.getLastUpdateTime());
                param.setPackageName(item.getVersion());
                String size = String.valueOf(item.getSize());
                param.setUpgradeText(size);
                String patchSize2 = String.valueOf(item.getPatchSize2());
                param.setCancelText(patchSize2);
                param.setBean(item);

                Activity parent = ((Activity) context).getParent();
                if (mapPath != null) {
                    Logger.debug("path", "adapter click--->" + mapPath.encodePaths());
                    // Path value 2 is set before the detail screen starts, and only when mapPath
                    // is not null.
                    mapPath.setCurrentPathValue(2);
                }
                if (null != parent) {
                    UiManager.getInstance().startActivity(1, 1, param, mapPath, parent);
                } else {
                    UiManager.getInstance().startActivity(1, 1, param, mapPath, (Activity) context);
                }

                // Resets the search click position after the detail screen starts.
                SearchItemClickListener.resetClickedPosition();
            }
        }
    }
}
