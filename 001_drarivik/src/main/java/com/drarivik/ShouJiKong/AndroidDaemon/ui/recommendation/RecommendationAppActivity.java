/*
 * Shows the recommended-apps tab as a pull-down list topped by a card header, filling it from two
 * requests: code 6 for the header cards and code 11 for pages of apps. onResume calls loadData,
 * which sends the requests that are not already in flight, and replies come back through onResult,
 * which tells them apart by request code. Pulling for more calls onRefresh, which asks for the
 * next batch from the sort time of the last state-0 app; onResult then removes duplicates,
 * appends, sorts and filters the new page before handing the list to the adapter. appList,
 * pageIndex and the loading and last-page flags are shared by all these paths, and onDestroy
 * resets them.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.IMicroService.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.RequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.AppActionCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ActionCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomTitileLayout;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.DataChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView.ListViewType;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PushRecordManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.RefreshListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ScrollListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ScrollOverListView;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.common.kinfoc.MapPath;
import com.drarivik.common.kinfoc.Path;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The host tab is expected to implement both AppActionCallback and ActionCallback, because
 * onCreate casts getParent() to each when building the adapter; any other parent throws
 * ClassCastException there.
 */
public class RecommendationAppActivity extends BasicActivity implements
        NetworkChangeListener,  ResponseListener,
        RefreshListener ,DataChangeListener{
    
    private PullDownView pullDownView;
    private ScrollOverListView listView;
    private CustomCardHeardView cardHeaderView = null;
    CustomTitileLayout titleLayout;
    private View loadingView;

    private ImageView loadingImage = null;
    private TextView loadingText = null;
    private boolean isLoading = false;
    /**
     * Stays null until the first page of request 11 succeeds; that page replaces it, and each
     * later page is appended to it and re-sorted.
     */
    private ArrayList<ListAppBean> appList = null;
    private View emptyView;  

    /**
     * Set when the first-page request goes out and kept true after a successful reply, so an empty
     * first page is not requested again; only a failed reply or onDestroy clears it.
     */
    private boolean isAppListLoading = false;
    /**
     * Guards against sending a second header request while one is pending; a reply with null data,
     * or onDestroy, clears it so the header can be fetched again.
     */
    private boolean isHeaderLoading = false;
    /**
     * Becomes true once a page returns fewer than pageRows items or a successful reply carries no
     * data; after that the footer shows the end and pull-to-load is disabled.
     */
    private boolean isLastPage = false;
    /**
     * Rows asked for in each page; a reply shorter than this, such as 12 of 20, is taken as the
     * last page.
     */
    private int pageRows = 20;
    RecommendationNormalAppAdapter adapter = null;

    @Override
    public void NetworkChangeNotify(int nettype) {
        // network types 1 and 2 allow the card header images
        if (!AppPrefs.isImgDisplay()
                && (nettype == 1 || nettype == 2)) {
            cardHeaderView.updateVisibility(true);
        } else {
            cardHeaderView.updateVisibility(false);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Sends up to two independent requests, header and first app page, only when a network is
     * available, and is also the retry action for the loading view's click listener.
     */
    final void loadData() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            if (!isHeaderLoading && !isLoading) {
                isHeaderLoading = true;
                HashMap<String, Object> params = new HashMap<String, Object>();
                // The weixin_version parameter is sent only when ScreenUtil reports the app
                // installed; otherwise the header request goes out with an empty map.
                if (ScreenUtil.isWeixinInstalled(getApplicationContext())) {
                    params.put("weixin_version", 1);
                }
                RequestManager.getInstance().requestWithParams(getPageId(),
                        RecommendationAppActivity.this, 6,
                        params);
            }
            // While appList is still null this condition ignores isAppListLoading, so each call
            // made before the first page arrives sends another first-page request.
            if (appList == null || (appList.size() <= 0 && !isAppListLoading)) {
                isAppListLoading = true;
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("type", 0);
                params.put("page", 1);
                params.put("rows", pageRows);
                RequestManager.getInstance().requestWithParams(getPageId(),
                        RecommendationAppActivity.this,
                        11, params);
                // The empty view acts as the waiting placeholder until onResult hides it and shows
                // the list.
                emptyView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.INVISIBLE);
            }
        }
        // pageIndex is still 1 only while no page has been received, so the offline error view
        // replaces the screen only when there is nothing to show yet.
        if (!NetworkUtil.isNetworkAvailable(this) && pageIndex == 1) {
            emptyView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            loadingImage.setBackgroundResource(R.drawable.load_err_bg);
            loadingText.setText(R.string.common_click_to_retry);
            listView.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Returns the sort time of the last app with state 0, scanning backwards from index size -
     * endIndex; for example, size 5 and endIndex 1 checks indices 4, 3, down to 0. "0" is returned
     * for a null or empty list, or when no app has state 0.
     */
    private String getEndAppTimestamp(int endIndex){
        String time = "0";
       
        int size = 0;
        if(appList != null){
            size = appList.size();
        }
        if(size > 0){
            // walk backwards from the end until an app with state 0 is found
            for(int i=size - endIndex; i >= 0; i--){
                ListAppBean app = appList.get(i);
                if(app != null && app.getState()== 0 ){
                    time = "" + app.getSortTime();
                    Logger.debug("RecommendationAppActivity", "getEndAppTimestamp time:" + time);
                    break;
                }
            }
        }
        return time;
    }

    /**
     * Moves the pinned section header as the list scrolls, but only while the activity is in the
     * foreground.
     */
    private ScrollListener scrollListener = new ScrollListener() {

        @Override
        public void onScrolled(AbsListView view, int firstVisibleItem) {
            if (isForeground()) {
                if(view instanceof ScrollOverListView){
                    ((ScrollOverListView)view).updatePinnedHeader(firstVisibleItem);
                    Logger.debug("RecommendationAppActivity", "scrollover  controlPinnedHeader :" + firstVisibleItem);
                }
            }

        }

        // Item clicks are turned off during a fling. On idle or touch scrolling they are turned
        // back on, the rows redrawn and FaceManager resumed, but only if they were off, so
        // repeated idle events cause no extra redraws.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // 飞滑
            if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
                adapter.setClickable(false);
            }
            // 松手
            else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (!adapter.isClickable()) {
                    adapter.setClickable(true);
                    adapter.notifyDataSetChanged();

                    FaceManager.getInstance().resume();
                }

            }
            // 触摸滑动
            else if (!adapter.isClickable()) {
                adapter.setClickable(true);
                adapter.notifyDataSetChanged();
                FaceManager.getInstance().resume();
            }
        }
    };

    @Override
    public final void onRefresh() {
        Logger.debug("RecommendationAppActivity", "onmore listener!");
        HashMap<String, Object> params = new HashMap<String, Object>();
        requestType = 2;
        String timestamp = getEndAppTimestamp(1);
        params.put("type", requestType);
        params.put("page", 1);
        params.put("strDate", timestamp);
        params.put("rows", pageRows);
        RequestManager.getInstance().requestWithParams(getPageId(),
                RecommendationAppActivity.this,
                11, params);
    }

    /**
     * Counts pages received plus one: 1 means nothing has arrived yet, and onResult increments it
     * after each successful app page.
     */
    private int pageIndex = 1;
    /**
     * Stays -1 until onRefresh sets it to 2 for load-more requests.
     */
    private int requestType = -1;

    /**
     * Sorts appList in place with ListAppComparator; if sorting throws, only the cause is logged
     * and the list is left in whatever order the sort reached.
     */
    private void sortAppList() {
        try {
            ListAppComparator comparator = new ListAppComparator();
            Collections.sort(appList, comparator);
        } catch (Exception cce) {
            Logger.error("RecommendationAppActivity", cce.getCause());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommendation_activity_layout);
        getWindow().setBackgroundDrawable(null);
        // The tab's view id from the intent, defaulting to -1, is turned into this page's request
        // id; replies for that id come back to onResult.
        Intent _intent = getIntent();
        if(_intent != null){
            pageId = _intent.getIntExtra("TAB_ViewID", -1);
            pageId = nextRequestCode(pageId);
        }
        // A single Path names this tab; the same mapPath is shared by the title's click handlers
        // and by the adapter.
        mapPath = new MapPath();
        ArrayList<Path> list = new ArrayList<Path>();
        list.add(new Path(getString(R.string.recommendation), 11, 0));
        mapPath.setPaths(list);
        
        titleLayout = (CustomTitileLayout) this.findViewById(R.id.titileLayout_id);
        titleLayout.initViews();
        titleLayout.showLogo();
        titleLayout.setRightClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                titleLayout.openDetail(mapPath,getParent());
                
            }
        });
        titleLayout.setTitleClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                navigate(mapPath);
                
            }
            
        });
        titleLayout.setCenterClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Activity parent = getParent();
                // The menu call is made only when the host is a MainTabActivity; in any other host
                // the click does nothing.
                if (null != parent && parent instanceof MainTabActivity) {
                    MainTabActivity parentActivity = (MainTabActivity) parent;
                    parentActivity.showMenu(false);
                }
                
            }
            
        });
        titleLayout.hideSubtitle();

        // Inflated without a parent because PullDownView attaches it as the list header below.
        cardHeaderView = (CustomCardHeardView) LayoutInflater
                .from(this).inflate(R.layout.custom_card_header_layout, null);
        loadingView = findViewById(R.id.loading_id);
        loadingImage = (ImageView) loadingView.findViewById(R.id.loading_image);
        loadingText = (TextView) loadingView.findViewById(R.id.loading_text);
        emptyView = findViewById(R.id.empty_id);
        
        pullDownView = (PullDownView)findViewById(R.id.d_pulldown_id);
        pullDownView.setRefreshListener(this);
        listView = (ScrollOverListView) pullDownView.getListView(ListViewType.PINNEDHEARD);
        pullDownView.setScrollListener(scrollListener);
        pullDownView.setHeaderView(cardHeaderView);
        loadingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        // The adapter also handles item clicks, and scrollListener and onResult depend on it
        // existing, so it must be created before any reply or scroll arrives.
        adapter = new RecommendationNormalAppAdapter(this, mapPath,(AppActionCallback)this.getParent(),(ActionCallback)this.getParent());
        listView.setOnItemClickListener(adapter);

        // Registered here for data-change callbacks and removed in onDestroy.
        PushRecordManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        // Clearing listView first makes any reply that arrives after destruction return early at
        // the top of onResult.
        if (listView != null) {
            listView = null;
        }
        cardHeaderView.clear();
        if (adapter != null) {
            adapter.unregisterListeners();
        }
        isAppListLoading = false;
        isHeaderLoading = false;
        isLastPage = false;
        pageIndex = 1;

        // Pairs with the registration made in onResume.
        ConnectionChangedReceiver.removeListener((NetworkChangeListener) this);
        PushRecordManager.getInstance().removeListener(this);
        super.onDestroy();
        Logger.info("RecommendationAppActivity", "onDestroy!");
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        Activity parent = getParent();
        if (null != parent && parent instanceof MainTabActivity) {
            MainTabActivity parentActivity = (MainTabActivity) parent;
            parentActivity.showMenu(true);
        }

        // Returning false keeps this activity's own menu from opening; the parent tab shows its
        // menu instead.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug("RecommendationAppActivity",
                "onpause i:" + AppPrefs.getInt("isfirstclear"));
        // isfirstclear is 0 only until the first pause stores 1, so the first pause keeps pending
        // image and header loads and every later pause cancels them.
        if (AppPrefs.getInt("isfirstclear") != 0) {
            FaceManager.getInstance().cancelAll();
            if (cardHeaderView != null) {
                cardHeaderView.cancelLoading();
            }
            Logger.debug("RecommendationAppActivity", "onpause is cleardata!");
        }
        AppPrefs.putInt2("isfirstclear", Integer.valueOf(1));
        
        // Stops the rotation that onResume starts.
        if(titleLayout != null){
            titleLayout.stopTipRotation();
        }
    }
    
    @Override
    public void onResult(int requestCode, Response response) {
        if (listView == null) {
            return;
        }

        // Only a successful reply with data reaches the page handling; every other case falls
        // through to the error branch below.
        if (response.getResponseCode() == ResponseCode.Succeed && response.getData() != null) {
            if (requestCode == 11) {
                ArrayList<ListAppBean> tempList = (ArrayList<ListAppBean>) response
                        .getData();

                if (null != tempList && tempList.size() >= 0) {
                    if (tempList.size() < pageRows) {
                        isLastPage = true;
                    }
                    // The first page replaces the list, attaches the adapter and a pinned header
                    // view, and switches the pull-down view into load-more mode.
                    if (pageIndex == 1) {
                        appList = tempList;
                        if (listView != null) {
                            listView.setAdapter(adapter);
                            View v = getLayoutInflater().inflate(R.layout.header_update_list,listView, false);
                            listView.setPinnedHeaderView(v);
                            
                        }
                        pullDownView.notifyDataLoaded();
                        pullDownView.startLoadMore();
                    }
                    if (pageIndex > 1) {
                        // 去重
                        int size = appList.size();
                        for (int j = 0; j < tempList.size(); j++) {
                            ListAppBean unit = tempList.get(j);
                            if(!unit.getPkname().equals("")){
                                for (int i = 0; i < size; i++) {
                                    if (appList.get(i).getPkname()
                                            .equals(unit.getPkname())) {
                                        tempList.remove(j);
                                        --j;
                                        break;
                                    }
                                }
                            }else{
                                tempList.remove(j);
                                --j;
                            }
                        }

                        Logger.debug("RecommendationAppActivity", "templist size:"
                                + tempList.size());
                        appList.addAll(tempList);
                        sortAppList();
                    }
                    // Every page passes through the upgrade manager's filter before the adapter
                    // sees the list.
                    AppUpgradeManager2.getInstance().filterAppList(appList);

                    if (null != appList && appList.size() >= 0) {
                        // The first page goes to the adapter through addHeader and later pages
                        // through setData.
                        if (pageIndex == 1) {
                            adapter.addHeader(appList);
                        } else {
                            adapter.setData(appList);
                        }
                    }

                    if (isLastPage) {
                        pullDownView.updateFooter(false, 1);
                        pullDownView.disableRefresh(true);
                    } else {
                        pullDownView.showLoading();
                    }

                    // Advances after any successful app page, including an empty or last one,
                    // which moves the failure handling below out of its first-page case.
                    pageIndex++;
                    emptyView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);

                    if (listView != null) {
                        listView.setVisibility(View.VISIBLE);
                    }
                }
                isAppListLoading = true;
            } else if (requestCode == 6) {
                isHeaderLoading = true;
                cardHeaderView.bindData(listView, pullDownView, response, this);
            }
        } else {

            // A header reply without data clears its flag so the next loadData retries it.
            if (response.getData() == null
                    && requestCode == 6) {
                isHeaderLoading = false;
            }
            // Success with no data means the server has nothing more, so the list is closed as on
            // a short page. Any other failure, including a failed header request, clears
            // isAppListLoading so the first page can be requested again.
            if (response.getData() == null
                    && requestCode == 11
                    && response.getResponseCode() == ResponseCode.Succeed) {
                isLastPage = true;

                if (isLastPage) {
                    pullDownView.updateFooter(false, 1);
                    pullDownView.disableRefresh(true);
                }
            } else {
                isAppListLoading = false;
            }

            // With no page received yet, a failure turns the whole screen into a tap-to-retry
            // view; after that, a failure only shows a network error in the footer, and only while
            // more pages remain.
            if (pageIndex == 1) {
                loadingView.setVisibility(View.VISIBLE);
                loadingImage.setBackgroundResource(R.drawable.load_fail_bg);
                loadingText.setText(R.string.common_load_failed_retry);
                emptyView.setVisibility(View.GONE);
                if (listView != null) {
                    listView.setVisibility(View.INVISIBLE);
                }
            } else if (appList != null && appList.size() > 0 && pageIndex > 1
                    && !isLastPage) {
                pullDownView.showNetworkError();
                pullDownView.showLoading();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is reloaded on every resume; loadData itself skips requests that are pending or
        // already satisfied.
        loadData();
        cardHeaderView.refreshImages();

        // The fisrt_to_report flag is 0 only before the first resume, so the detail report and
        // install time are recorded once and every resume still reports the tab shown.
        if (AppPrefs.getInt("fisrt_to_report") == 0) {
            Logger.debug("AppMarketSharePreferences", "AppMarketSharePreferences  ok");
            KInfocReporter.reportDetail();
            AppPrefs.putInt2("fisrt_to_report", Integer.valueOf(1));
            AppPrefs.putLong2("fisrt_install_day", System.currentTimeMillis());
        }
        KInfocReporter.reportTabShow(1 + "_" + getString(R.string.recommendation));

        // Registered on each resume and removed in onDestroy.
        ConnectionChangedReceiver.addListener((NetworkChangeListener) this);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if(titleLayout != null){
            titleLayout.startTipRotation(this);
        }
    }

    @Override
    public void onDataChanged() {
        if (null != appList) {
            if (null != adapter) {
                sortAppList();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStateChange(int serviceId, int operator, long res1, long res2) {
        
        
    }

}
