/*
 * Shows every stored download in one sectioned list with downloading, waiting and completed
 * groups. reloadList queries the downloading-app table through DbManager and turns each
 * DownloadInfo into a ListAppBean. It sorts the waiting and completed groups newest first, hands
 * the three lists to a DownloadListAdapter, and then swaps the loading view for the list or the
 * empty view. Reloads happen in onResume and whenever handle receives a message with what equal to
 * 1. The latest created fragment is reachable through getInstance from onCreate until onDestroy.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeRegistry;

import java.util.ArrayList;
import java.util.Collections;

public class DownloadListFragment extends TabFragment implements MessageCallback {

    /**
     * Set in onCreate and cleared in onDestroy; callers of getInstance get null outside that span
     * and must check for it.
     */
    private static DownloadListFragment instance = null;
    private String TAG = DownloadListFragment.class.getSimpleName();
    PinnedHeaderListView2 listView = null;
    private DownloadListAdapter adapter = null;
    /**
     * The three group lists are cleared and refilled in place, so the adapter keeps holding the
     * same list objects across reloads.
     */
    private ArrayList<ListAppBean> downloadingList = new ArrayList<ListAppBean>();
    private ArrayList<ListAppBean> completedList = new ArrayList<ListAppBean>();

    private ArrayList<ListAppBean> waitingList = new ArrayList<ListAppBean>();

    View emptyView = null;
    private View loadingView = null;
    private View rootView;
    private boolean dataLoaded = false;
    private boolean listVisible = false;
    LayoutInflater inflater = null;
    private TextView titleView;
    public DownloadListFragment() {
    }

    public static DownloadListFragment getInstance() {
        return instance;
    }
    /**
     * Shared comparator that orders beans newest first by download success time.
     */
    public static DownloadTimeComparator TIME_COMPARATOR = new DownloadTimeComparator();


    /**
     * Returns early until onCreateView has built rootView, so a reload message that arrives before
     * the view exists does nothing.
     */
    private void reloadList() {

        if(rootView==null)
            return;
        downloadingList.clear();
        completedList.clear();
        waitingList.clear();

        // The query and table are named by string keys, and the raw result is cast to a
        // DownloadInfo list; a null result leaves all three groups empty, which shows the empty
        // view.
        ArrayList<DownloadInfo> all = (ArrayList) DbManager.getInstance().query("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP",
                null, SQLType.QUERY,"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
        if (null != all) {
            for (int i = 0; i < all.size(); ++i) {
                DownloadInfo info = all.get(i);
                ListAppBean bean = new ListAppBean();
                bean.setId(info.getAppid());
                // Only isupgrade 1 marks an upgrade bean; any other value counts as a normal
                // download.
                if(info.getIsupgrade() == 1){
                    bean.setUpgradeListbean(true);
                }
                else
                {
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
                bean.setPatchSize(info.getAllSize());
                // Apps being installed are forced to state 8 whatever state is stored, which
                // puts them in the completed group.
                if(UpgradeRegistry.installingAppIds.contains(info.appid)){
                	bean.setDownLoadType(8);		
                }
                // States 2 and 8 go to completed, 3 to waiting, and every other state to
                // downloading. For example, a row stored as 0 whose app id is in installingAppIds
                // becomes 8 and lands in completed.
                if (bean.getDownLoadType() == 2 ||
                		bean.getDownLoadType() == 8) {
                    completedList.add(bean);
                }else if(bean.getDownLoadType() == 3)
                {
                	waitingList.add(bean);
                } else {
                    downloadingList.add(bean);
                }
            }
            // Only the completed and waiting groups are sorted; the downloading group keeps the
            // database order.
            if (completedList != null)
                Collections.sort(completedList, TIME_COMPARATOR);
            if (waitingList != null)
            	Collections.sort(waitingList, TIME_COMPARATOR);
        }
      
        // The adapter is created on the first reload that has a view; this needs listView and
        // inflater from onCreateView. The pinned header is inflated only this once, and the
        // adapter also serves as the scroll listener.
        if (null == adapter) {
            adapter = new DownloadListAdapter(this, downloadingList, completedList, waitingList, this);
            listView.setPinnedView(inflater.inflate(R.layout.listview_header2, listView, false));
            listView.setAdapter(adapter);
            listView.setOnScrollListener(adapter);
        } else {
            // Later reloads pass the refilled lists again and rebuild the section headers.
            adapter.setLists(downloadingList, completedList, waitingList);
            adapter.refreshSections();
            
        }
        // The loading view is hidden after any completed reload; the empty view shows only when
        // all three groups are empty.
        if (downloadingList.size() == 0
                && completedList.size() == 0
                && waitingList.size() == 0) {
        	emptyView.setVisibility(View.VISIBLE);
        	loadingView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);

        } else {
        	emptyView.setVisibility(View.GONE);
        	loadingView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public final void handle(final Message msg) {
        if (msg.what == 1) {
            reloadList();
        }
    }
    
    /**
     * A tap on the title scrolls the list back to its first row.
     */
    public final void onTitleClick() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    /**
     * Reflects the last reload and is true before the first one.
     */
    public final boolean isEmpty(){
    	return downloadingList.size() == 0 &&
    			completedList.size() == 0&&
    			waitingList.size() == 0;
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,
                             Bundle savedInstanceState) {
        // The first inflated view is kept and returned again when the view is recreated, so the
        // layout is built only once per fragment.
        if (rootView != null) {
            return rootView;
        }
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_download_list, container, false);
        listView = (PinnedHeaderListView2) rootView.findViewById(R.id.download_list);
        emptyView = rootView.findViewById(R.id.empty);
        titleView = (TextView)rootView.findViewById(R.id.downloadinig_count);
        loadingView = rootView.findViewById(R.id.loading);
        // The loading view stays visible until the first reloadList, which onResume runs.
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        ((Button) emptyView.findViewById(R.id.scroll_to_visible)).setOnClickListener(new OpenUpgradesClickListener(this));

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Empties the adapter's lists before the static instance is dropped.
        super.onDestroy();
        if (adapter != null) {
            adapter.clearLists();
        }
        instance = null;
    }

    @Override
    public void onResume() {
        // Re-reads the database on every resume, then tells the adapter its data changed.
        super.onResume();
        reloadList();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
