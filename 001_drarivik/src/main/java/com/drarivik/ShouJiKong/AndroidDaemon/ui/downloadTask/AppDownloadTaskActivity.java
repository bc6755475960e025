/*
 * Fragment that lists download tasks in three groups under pinned section headers. On each resume,
 * or on a message whose what is 1, it reloads every row of the downloading-app table through
 * DbManager and sorts each record into a downloading, downloaded or installed list. It then hands
 * those lists to a SectionAdapter, which also serves as the list's scroll listener. The inflated
 * root view is cached, and initData does nothing until that view exists. When all three lists are
 * empty, a retry panel appears, and its button asks the parent tab host to switch to tab 2.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.TabPopupWindows;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeActivity;
import com.drarivik.appmall.AndroidDaemon.R;
import com.drarivik.common.kinfoc.KInfocHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AppDownloadTaskActivity extends AppManagerFragment implements UiInstance.OnHandlerListener {

    private String TAG = AppDownloadTaskActivity.class.getSimpleName();
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
     * after destruction.
     */
    private static AppDownloadTaskActivity instance = null;

    PinnedHeaderListView2 downloadingListView = null;
    private SectionAdapter downLoadAdapter = null;
    private ArrayList<ListAppBean> downloadingList = new ArrayList<ListAppBean>();
    private ArrayList<ListAppBean> downloadedList = new ArrayList<ListAppBean>();
    private ArrayList<ListAppBean> installedList = new ArrayList<ListAppBean>();
    View download_try = null;
    private TextView retry_msg_tx;

    private View downloading_View = null;

    /**
     * A single shared comparator, used for both the downloaded and installed lists.
     */
    public static MyComp COMP = new MyComp();

    private boolean loading = false;
    private boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    private View dowloadView;

    LayoutInflater mInflater = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps the existing list, adapter and click listener, so
        // inflation and wiring happen only once per fragment.
        if (dowloadView != null) {
            return dowloadView;
        }

        mInflater = inflater;
        dowloadView = inflater.inflate(R.layout.app_download_task, container, false);
        download_try = dowloadView.findViewById(R.id.download_retry);
        retry_msg_tx = (TextView) dowloadView.findViewById(R.id.retry_msg_tx);
        downloading_View = dowloadView.findViewById(R.id.downloading_view);
        // At first only the loading view is visible; initData later picks either the retry panel
        // or the list.
        downloading_View.setVisibility(View.VISIBLE);
        download_try.setVisibility(View.GONE);
        Button retry_more_btn = (Button) download_try.findViewById(R.id.retry_more_btn);
        retry_more_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                // The tab switch happens only when the hosting activity's parent implements
                // ChangeTabImpl; otherwise the click does nothing.
                Activity parent = getActivity().getParent();
                if (parent != null && parent instanceof TabPopupWindows.ChangeTabImpl) {
                    KInfocHelper.sendTabShow("1_" + getString(R.string.tab1_catalog) + "("
                            + getString(R.string.tab2_manage_download) + ")");
                    ((TabPopupWindows.ChangeTabImpl) parent).setMainTabCurrentTab(2);
                }

            }
        });
        downloadingListView = (PinnedHeaderListView2) dowloadView.findViewById(R.id.downloading_listview);
        downloadingListView.setVisibility(View.GONE);

        return dowloadView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lists are rebuilt on every resume, so changes made in the database while the
        // fragment was paused show up on return.
        initData();
        if (downLoadAdapter != null) {
            downLoadAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initData() {
        // Before onCreateView runs, the views are null, so a refresh requested that early is
        // skipped.
        if (dowloadView != null) {
            loadDownloadInfo();
            // The first call builds the adapter over the three lists; later calls pass the same
            // lists again through setData and refresh.
            if (downLoadAdapter == null) {
                downLoadAdapter = new SectionAdapter(this, downloadingList, downloadedList, installedList, this);
                downloadingListView.setPinnedHeaderView(mInflater.inflate(R.layout.catalog_head, downloadingListView,
                        false));
                downloadingListView.setAdapter(downLoadAdapter);
                downloadingListView.setOnScrollListener(downLoadAdapter);
            } else {
                downLoadAdapter.setData(downloadingList, downloadedList, installedList);
                downLoadAdapter.refresh();
            }

            // Both branches hide the loading view, so it is shown only until the first successful
            // initData.
            if (downloadingList.size() == 0 && downloadedList.size() == 0 && installedList.size() == 0) {
                download_try.setVisibility(View.VISIBLE);
                downloading_View.setVisibility(View.GONE);
                downloadingListView.setVisibility(View.GONE);
            } else {
                download_try.setVisibility(View.GONE);
                downloading_View.setVisibility(View.GONE);
                downloadingListView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadDownloadInfo() {
        if (downloadingList != null) {
            // The same list objects are cleared and refilled, so rows from an earlier load never
            // pile up.
            downloadingList.clear();
        }
        if (downloadedList != null) {
            downloadedList.clear();
        }
        if (installedList != null) {
            installedList.clear();
        }

        // The query result arrives as an Object and is cast; a null or empty result leaves all
        // three lists empty.
        Object objlist = DbManager.getInstance().handleSQL("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null,
                SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
        ArrayList<DownloadInfo> infos = (ArrayList<DownloadInfo>) objlist;
        if (infos != null && infos.size() > 0) {
            for (int i = 0; i < infos.size(); i++) {
                DownloadInfo info = infos.get(i);
                ListAppBean bean = new ListAppBean();
                bean.setId(info.getAppid());
                // Only the stored value 1 marks an upgrade; any other value counts as a normal
                // download.
                if (info.getIsupgrade() == 1) {
                    bean.setUpgradeListbean(true);
                } else {
                    bean.setUpgradeListbean(false);
                }
                bean.setDownLoadType(info.getDownloadstate());
                bean.setSignatureType(info.signatureType);
                bean.setLogoUrl(info.getLogoUrl());
                bean.setName(info.getAppname());
                bean.setDownloadSuccessTime(info.getDownloadSuccessTime());
                bean.setSize((int) info.getFileSize());
                bean.setTempprogressdata(info.getProgress());
                bean.setDownloadUrl(info.getDownlaodurl());
                bean.setPkname(info.getPkname());
                bean.setVersioncode(info.versionCode);
                // 增量包大小
                bean.setPatchSize(info.getAllSize());

                // 正在安装的应用状态改为安装中
                if (AppUpgradeActivity.InstallingHashSet.contains(info.appid)) {
                    // Apps in InstallingHashSet override their stored state with 8, so they move
                    // into the downloaded group while installing.
                    bean.setDownLoadType(8);
                }
                // 下载完成数据单独处理
                if (bean.getDownLoadType() == 2
                        || bean.getDownLoadType() == 8) {
                    // States 2 and 8 go to downloaded and 3 goes to installed; every other value,
                    // including unknown ones, stays in downloading.
                    downloadedList.add(bean);
                } else if (bean.getDownLoadType() == 3) {
                    installedList.add(bean);
                } else {
                    downloadingList.add(bean);
                }

            }

            if (downloadedList != null) {
                // Only the downloaded and installed lists are sorted; the downloading list keeps
                // the query order.
                Collections.sort(downloadedList, COMP);
            }
            if (installedList != null) {
                Collections.sort(installedList, COMP);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is cleared, and the static instance is dropped so getInstance stops
        // returning a destroyed fragment.
        if (downLoadAdapter != null) {
            downLoadAdapter.clear();
        }
        instance = null;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other message code is ignored.
        if (msg.what == 1) {
            initData();
        }
    }

    public static AppDownloadTaskActivity getInstance() {
        return instance;
    }

    public boolean isEmpty() {
        // Uses the same test that initData uses to decide whether to show the retry panel.
        return downloadingList.size() == 0 && downloadedList.size() == 0 && installedList.size() == 0;
    }

    /**
     * Orders beans by download success time, newest first: compare(time 5, time 9) returns 1, so 9
     * sorts ahead. A null bean or equal times compare as 0.
     */
    static class MyComp implements Comparator<ListAppBean> {

        private MyComp() {
        }

        @Override
        public int compare(ListAppBean lhs, ListAppBean rhs) {
            if (lhs == null || rhs == null) {
                return 0;
            }
            if (lhs.getDownloadSuccessTime() == rhs.getDownloadSuccessTime()) {
                return 0;
            }
            return lhs.getDownloadSuccessTime() < rhs.getDownloadSuccessTime() ? 1 : -1;
        }

    }
}
