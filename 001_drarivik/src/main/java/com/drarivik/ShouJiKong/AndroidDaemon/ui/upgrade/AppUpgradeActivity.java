/*
 * Shows the apps that have pending upgrades inside the app-manager tab, and lets the user start or
 * cancel their downloads. updateData loads the upgrade list from the database and splits off
 * ignored apps, sorts both lists, then merges download records into each item's download type and
 * progress before handing both lists to the adapter. The fragment is registered as an AppLoader
 * upgrade listener, so update and upgradefinish reload the same way onResume does. After each
 * reload, onResume may start an automatic upgrade from static fields that setFromPath and the
 * autoUpgrade fields set beforehand, and it clears them after every check. A header holding the
 * upgrade-all button and the total sizes is shown and hidden by touch drags and by scroll messages
 * that arrive through handleMessage.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppMarketSharePreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.db.PushPref;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.DownLoadAppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.TabPopupWindows;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.AppManagerActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.AppManagerFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.AppUninstallItem;
import com.drarivik.appmall.AndroidDaemon.R;
import com.drarivik.common.kinfoc.KInfocHelper;
import com.drarivik.common.kinfoc.MapPath;
import com.drarivik.common.kinfoc.Path;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppUpgradeActivity extends AppManagerFragment implements AppLoader.UpgradeAppListener, UiInstance.OnHandlerListener{
	
	private static final String TAG = AppUpgradeActivity.class.getSimpleName();
	
	/**
	 * Root view; updateData does nothing while this is null, so calls made before onCreateView
	 * have no effect.
	 */
	private View upgradeView;
	private ListView upgradeListView = null;
	/**
	 * Default list footer; updateFootViewHeight replaces it with mIncrementalfooterView once the
	 * stored flow total is positive.
	 */
	private View footerView;;
	private View retryLayout = null;
	private TextView retryTextView = null;
	private ViewGroup mHeaderView;
	private TextView numTextView = null;
	private TextView newSizeTextView = null;
	private LinearLayout mIncrementPatchSizeLayout;
	private Button oneKey = null;
	private AppUninstallItem.OnExpendViewOpen mOnExpendViewOpen = null;
	private View loadingLayout = null;
	private AppUpgradeAdapter adapter = null;
	/**
	 * Current upgrade list without the ignored apps; null before the first query or when the query
	 * returns null.
	 */
	private ArrayList<ListAppBean> beans = null;
	private ArrayList<ListAppBean> ignoredList = null;
	private TextView mPatchTextView;
	/**
	 * The plain pair plays when the header is shown or hidden by gestures; the pair ending in 2
	 * gets zero duration for the instant switches made by what 3 messages.
	 */
	private Animation mFoldAnim;
	private Animation mUnfoldAnim;
	private Animation mFoldAnim2;
	private Animation mUnfoldAnim2;
	/**
	 * Y of the last touch point that counted, with 0 meaning no reference; it is reset on
	 * ACTION_UP.
	 */
	private float mHistoryY = 0;
	/**
	 * Drag threshold in MotionEvent Y units; for example, a move from 200 to 215 exceeds it by 5.
	 */
	private final float mDistance = 10;
	private View mIncrementalfooterView;
	/**
	 * Header state as set by showHeader and hideHeader, which the touch and scroll logic read
	 * instead of the view's visibility.
	 */
	private boolean mHeaderVisible = true;
	/**
	 * Index from the latest what 2 message, compared with the next one to tell scroll direction.
	 */
	private int mFirstVisibleItem = 0;
	/**
	 * Set when one-key or automatic upgrade starts, so checkDownloadStatus shows the cancel label
	 * once any download is pending.
	 */
	public static boolean isFirstClick;
	
	/**
	 * Updated by what 3 messages; while false, showHeader and hideHeader do nothing.
	 */
	private boolean mHasUpgradeBean = true;
	private boolean mIsPullDown = true;
	/**
	 * Ensures the empty-tab report is sent at most once per fragment instance.
	 */
	private boolean hasLoadData = false;
	/**
	 * Values for mFromPath; only 1 and 2 can trigger automatic upgrade.
	 */
	public static final int UPGRADE_DEFAULT = 0;
	public static final int UPGRADE_NUM_NOTIFICATION = 1;
	public static final int UPGRADE_ONE_NOTIFICATION = 2;
	
	/**
	 * Static synchronized set of app ids; checkDownloadStatus gives matching items download type 8
	 * instead of their stored state.
	 */
	public static Set<Integer> InstallingHashSet = Collections.synchronizedSet(new HashSet<Integer>()); 
	
	private static AppUpgradeActivity instance = null;
	/**
	 * Static, so it survives until the next onResume, which reads it once and resets it to
	 * UPGRADE_DEFAULT.
	 */
	private static int mFromPath = UPGRADE_DEFAULT;
	
	/**
	 * Each is ANDed with the matching preference result and must be 1 for that automatic upgrade;
	 * all three are cleared after every check.
	 */
	public static int  autoUpgradeSuper  = 0;
	public static int  autoUpgradeApp    = 0;
	public static String  autoUpgradePkName  = "";
 	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;
		
		MapPath mapPath = new MapPath();
		 ArrayList<Path> pathLst = new ArrayList<Path>();
		 pathLst.add(new Path(getString(R.string.tab1_manage), 14, 5));
		 pathLst.add(new Path(getString(R.string.tab2_manage_upgrade), 261, 2));
		 mapPath.setPaths(pathLst);
				
		adapter = new AppUpgradeAdapter(getActivity() ,mapPath,this);
		// Paired with the unregister call in onDestroy.
		AppLoader.getInstance().registerUpgradeAppLisener(this);
		Log.debug(TAG, "AppUpgradeActivity onCreate!");
		
		// When a list item expands by height pixels, scrolls the list so the expanded item stays
		// above the tab bar.
		mOnExpendViewOpen = new AppUninstallItem.OnExpendViewOpen(){

			@Override
			public void onExpendViewOpen(View view, int positon,
					int height) {
				if (adapter != null && null != upgradeListView) {
					View curView = view;
					Rect rect = new Rect();
					curView.getGlobalVisibleRect(rect);
				    // Example: bottom 900, height 200, tabTop 1000 gives de 100, so the expanded
				    // part would cover the tabs by 100.
				    int de = rect.bottom + height - MainTabActivity.tabTop;				    
				    if (de > 0) {
				    	int tempHeight = (rect.bottom - rect.top) + height;
				    	// If item plus expansion (say 150 plus 200 is 350) fits the visible
				    	// content height, scroll by de; otherwise scroll the item's top up to
				    	// headTabBottom.
				    	if (tempHeight > AppManagerActivity.visibleContentHeight) {
				    		 int dTop = rect.top - AppManagerActivity.headTabBottom;
					            if (dTop > 0) {
					            	upgradeListView.smoothScrollBy(dTop, 0);
					            }
				    	} else {
				    		upgradeListView.smoothScrollBy(de, 0);
				    	}
					}

				}
			}
			
		};
		adapter.setOnExpendViewOpenListener(mOnExpendViewOpen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		upgradeView = inflater.inflate(R.layout.app_upgrade_layout, container, false);
		upgradeListView = (ListView)upgradeView.findViewById(R.id.upgrade_result_listview);
		footerView = inflater.inflate(R.layout.upgrade_footview, null , false);
		
		mHeaderView = (ViewGroup)upgradeView.findViewById(R.id.headerView);
		mFoldAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.header_fold);
		mUnfoldAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.header_unfold);
		mFoldAnim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.header_fold);
		mFoldAnim2.setDuration(0);
		mUnfoldAnim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.header_unfold);
		mUnfoldAnim2.setDuration(0);
		
		// Fill-after keeps each animation's end state once it finishes.
		mFoldAnim.setFillAfter(true);
		mUnfoldAnim.setFillAfter(true);
		mUnfoldAnim2.setFillAfter(true);
		
		// showHeader plays this one; when it ends, the header is made visible and the one-key
		// button clickable again.
		mFoldAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				oneKey.setClickable(true);
				mHeaderView.setVisibility(View.VISIBLE);
			}
		});
		
		// hideHeader plays this one; when it ends, the header is GONE and the button unclickable,
		// so a hidden header cannot be tapped.
		mUnfoldAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				oneKey.setClickable(false);
				mHeaderView.setVisibility(View.GONE);
			}
		});
		
		
		mIncrementalfooterView = inflater.inflate(R.layout.upgrade_incrementalfootview, null , false);
		
		// The footer is added before setAdapter, which older platform versions of ListView
		// require.
		if (null != footerView) {
			upgradeListView.addFooterView(footerView);
		}
		upgradeListView.setFooterDividersEnabled(false);
		retryLayout =  upgradeView.findViewById(R.id.retry_view);
		Button retryMoreBtn = (Button)retryLayout.findViewById(R.id.retry_more_btn);
		// Switches the parent activity to tab 2 and reports the tab view, but only when the parent
		// implements ChangeTabImpl.
		retryMoreBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					Activity activity = getActivity().getParent();
					if (activity != null && activity instanceof TabPopupWindows.ChangeTabImpl) {
						KInfocHelper.sendTabShow("1_"+getString(R.string.tab1_catalog)+"("+getString(R.string.tab2_manage_upgrade)+")");
						((TabPopupWindows.ChangeTabImpl)activity).setMainTabCurrentTab(2);
					}
				}
			}
		});
		loadingLayout = upgradeView.findViewById(R.id.downloading_view);
		retryTextView = (TextView)upgradeView.findViewById(R.id.retry_msg_tx);
		mPatchTextView = (TextView)upgradeView.findViewById(R.id.patchsize);
		mIncrementPatchSizeLayout = (LinearLayout)upgradeView.findViewById(R.id.size_layout);
		if (null != mHeaderView) {
			adapter.setHeadView(mHeaderView);
		}
		upgradeListView.setAdapter(adapter);
		// The adapter also receives the list's scroll events.
		upgradeListView.setOnScrollListener(adapter);
		
		// Dragging down more than mDistance shows the header when items exist, and dragging up
		// more than mDistance hides it only after the list has left its first item. Example: a
		// first MOVE at 200 is only recorded, and a MOVE at 215 shows the header and becomes the
		// new reference. Returning false lets the ListView still scroll.
		upgradeListView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
	             if (event.getAction() == MotionEvent.ACTION_UP) {
	            	 mHistoryY = 0;
	            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
	            	// A touch whose real Y is exactly 0 is also treated as having no reference.
	            	if (mHistoryY == 0) {
	            		mHistoryY = event.getY();
	            	} else if (event.getY() != mHistoryY){
    					if (event.getY() - mHistoryY > mDistance) {
    						mHistoryY = event.getY();
    						if (!mHeaderVisible && beans.size() > 0) {
    							showHeader();
    						}
    					} else if (event.getY() - mHistoryY < - mDistance) {
    						// The reference only moves when hiding is allowed, so an upward drag
    						// keeps accumulating while the list is at its top.
    						if (mFirstVisibleItem > 0) {
    							mHistoryY = event.getY();
    							if (mHeaderVisible) {
    								hideHeader();
    							}
    	            		}
					}
            } 
	        }
	        return false;				
			}
		});
		
		oneKey = (Button)mHeaderView.findViewById(R.id.upgradeAll);
		oneKey.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				
				if (adapter != null) {
					// The label picks the action: the upgrade-all text starts downloads from index
					// 0, and any other text opens the selection dialog.
					if (oneKey.getText().equals(getResources().getString(R.string.upgrade_all))) {
						isFirstClick = true;
						adapter.oneKeyDownload(0, oneKey);
					} else {
						adapter.showSelectDialog(oneKey);
					}
				}
				
			}
		});
		numTextView = (TextView)mHeaderView.findViewById(R.id.upgradeAppall_size);
		newSizeTextView = (TextView)mHeaderView.findViewById(R.id.upgradeAppall_new_size);
		// The view starts in its loading state until updateData picks a layout.
		loadingLayout.setVisibility(View.VISIBLE);
		upgradeListView.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);
		
		return upgradeView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reload first, because the automatic upgrade searches the adapter items that updateData
		// has just set.
		initData();
		UpgradeAllAppWithWifiByPushPref();
	}
	
	@Override
	public void initData() {
		updateData();  
	}
	
	
	  /***
	 * 根据PCA推荐通知条件，自动升级
	 */
	private void UpgradeAllAppWithWifiByPushPref() {
		// Both start at 0, so any other mFromPath leaves automatic upgrade off.
		int forcePushSuperApp = 0;
		int forcePushAllApp   = 0;
		switch (mFromPath) {
		case  UPGRADE_NUM_NOTIFICATION:
				// Stays 1 only when the preference is 1 and the network state equals 3.
				forcePushAllApp = PushPref.getUpgradeAppListPCA();
				if(forcePushAllApp == 1 
				&& (ConnectionChangedReceiver.getNetworkState(getActivity()) == 3)){
					forcePushAllApp = 1;
				}else{
					forcePushAllApp = 0;
				}
				//退出时由后台（通知条通知后升级）才会升级
				forcePushAllApp = forcePushAllApp  & autoUpgradeApp ;
				break;
		case UPGRADE_ONE_NOTIFICATION:
			forcePushSuperApp = PushPref.getUpgradeSuperAppPCA();
			if(forcePushSuperApp == 1 
			&& (ConnectionChangedReceiver.getNetworkState(getActivity()) == 3)){
				forcePushSuperApp = 1;
			}else{
				forcePushSuperApp = 0;
			}
			//退出时由后台（通知条通知后升级）才会升级
			forcePushSuperApp = forcePushSuperApp  & autoUpgradeSuper ;
		default:
			break;
		}		
		// The all-apps branch wins; at most one flag can be 1, because each switch case sets only
		// its own.
		if(forcePushAllApp == 1){
			if(adapter != null){
				isFirstClick = true;
				adapter.autoUpgradeAllApp(oneKey);
			}
		}else if(forcePushSuperApp ==1){
			// Finds the first adapter item whose package name matches and downloads it only if its
			// type is -3, -2 or 1; any other state is left alone.
			if(!StringUtil.isNullOrEmpty(autoUpgradePkName) && adapter != null){
				ListAppBean Item;
				for(int i = 0; i < adapter.getCount();i++){
					Item = (ListAppBean) adapter.getItem(i);
					if(Item.getPkname().equals(autoUpgradePkName)){						
						if(null != upgradeListView){
							 switch(Item.getDownLoadType()){
							 case -3:
					          case -2:
					          case 1:
				               DownLoadAppManager.getInstance().startDownloadTask(Item, null, null);
					            	   break;	  
					            default:
					               break;	         
							 }
						}
						break;
					}
				}
			}
		}
		// Clearing the statics makes each notification launch trigger automatic upgrade at most
		// once.
		autoUpgradeSuper = 0;
		autoUpgradeApp = 0;
		autoUpgradePkName = "";
		mFromPath = UPGRADE_DEFAULT;
	}
	
	/**
	 * Plays mFoldAnim, whose end handler makes the header visible; does nothing when there are no
	 * upgrades or the header is already shown.
	 */
	private void showHeader() {		
		if (mHasUpgradeBean && !mHeaderVisible) {
			mHeaderView.startAnimation(mFoldAnim);
			mHeaderVisible = true;
		}
	}
	
	private void hideHeader() {
		if (mHasUpgradeBean && mHeaderVisible) {
			mHeaderView.startAnimation(mUnfoldAnim);
			mHeaderVisible = false;
		}
	}
	
	/**
	 * Three outcomes: the query returns a list and it is shown; no list while AppLoader runs shows
	 * loading; no list otherwise shows the empty message. The last two also set the upgrade count
	 * to 0.
	 */
	private void updateData() {
		if (null != upgradeView ) {
			beans = null;
			Object obj =  DbManager.getInstance().handleSQL("AppDbAdapter.QUERY_ALL_UPGRADE_APP", null, SQLType.QUERY, "TABLE_NAME_MARKETAPPLIST");
			if (obj != null) {				
				beans = (ArrayList<ListAppBean>)obj;
				// Ignored apps go to ignoredList, and each list is then sorted separately.
				ignoredList = AppUpgradeUtil.removeIgnoredApp(beans);
				beans = AppLoader.getInstance().sortUpgradeList(beans, false);
				ignoredList = AppLoader.getInstance().sortUpgradeList(ignoredList, false);
				Log.debug(TAG, "update data size："+beans.size());
				
				Object objlist =  DbManager.getInstance().handleSQL("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
				// May be null; checkDownloadStatus accepts a null list.
				List<DownloadInfo> list = (ArrayList<DownloadInfo>)objlist;
				if (beans.size() > 0) {
					adapter.setHasHeader(true);
					mHeaderView.setVisibility(View.VISIBLE);
					showHeader();
				} else {
					mHeaderView.setVisibility(View.GONE);
					adapter.setHasHeader(false);
					hideHeader();
				}
				// Runs before notifyDataSetChanged so the adapter sees the merged download types
				// and progress.
				checkDownloadStatus(list);
				upgradeListView.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				retryLayout.setVisibility(View.GONE);
				adapter.notifyDataSetChanged(beans, ignoredList);
				setHeadViewText();
				
			} else {
				if (AppLoader.getInstance().getIsRunning()) {
					loadingLayout.setVisibility(View.VISIBLE);
					upgradeListView.setVisibility(View.GONE);
					retryLayout.setVisibility(View.GONE);
					mHeaderView.setVisibility(View.GONE);
					AppUpgradeUtil.updateAppNum(0);
				} else {
					upgradeListView.setVisibility(View.GONE);
					retryLayout.setVisibility(View.VISIBLE);
					retryTextView.setText(R.string.no_upgrade_app);
					loadingLayout.setVisibility(View.GONE);
					mHeaderView.setVisibility(View.GONE);
					AppUpgradeUtil.updateAppNum(0);
					// Sends the empty-tab report only the first time the adapter is found empty.
					if (isEmpty() && !hasLoadData) {
						hasLoadData = true;
						KInfocHelper.sendTabShow("2_"+getString(R.string.tab1_manage)+"_"+getString(R.string.tab2_manage_upgrade) + "(" + getString(R.string.empty) + ")");
					}
				}
			}
			// Every branch ends by refreshing the patch-size line and the footer.
			isDisplayCountPatchSize();
			updateFootViewHeight();
		}
	}
	
	/**
	 * Shows the accumulated flow from preferences, formatted by StringUtil.getSize and followed by
	 * "M"; the line is hidden when the total is 0 or less.
	 */
	public void isDisplayCountPatchSize() {
		long sumFlow = AppMarketSharePreferences.getAllFlow();
		if(sumFlow > 0){
			mIncrementPatchSizeLayout.setVisibility(View.VISIBLE);
			mPatchTextView.setVisibility(View.VISIBLE);
			mPatchTextView.setText(getString(R.string.incrementalI_upgrade_size) +StringUtil.getSize(sumFlow)+"M" );
		}else{
			mIncrementPatchSizeLayout.setVisibility(View.GONE);
			mPatchTextView.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Only acts when the flow total is positive and a footer is present. It removes the default
	 * footer and then adds the incremental one if no footers remain, so repeated calls leave the
	 * incremental footer in place.
	 */
	public void updateFootViewHeight() {
		//开关触发 并且已经显示了 footerView 则需要切换
		if((AppMarketSharePreferences.getAllFlow() > 0) && upgradeListView.getFooterViewsCount() > 0){
			if(footerView != null) upgradeListView.removeFooterView(footerView);
			if(mIncrementalfooterView != null && upgradeListView.getFooterViewsCount() == 0) upgradeListView.addFooterView(mIncrementalfooterView);			
		}
	}
	
	
	/**
	 * Matches each bean to download records by app id and counts records whose state is -1 or 0.
	 * That count and isFirstClick then set the one-key label and colour.
	 */
	private void checkDownloadStatus(List<DownloadInfo> infos) {
		int numDownload = 0;
		if (beans!=null && beans.size()>0 && infos!=null && infos.size()>0) {
			for (ListAppBean appBean : beans) {
				for (DownloadInfo info : infos) {
					if (appBean.getId() == info.getAppid()) {
						// A bean with signature type 4, whose record has a different signature
						// type and version, is reset to -2 with no progress, and its record is
						// deleted; the inner scan keeps going afterwards.
						if (appBean.getSignatureType() == 4
							&& info.signatureType!=4
							&& info.versionCode != appBean.getNewversioncode()) {
							appBean.setDownLoadType(-2);
							appBean.setTempprogressdata(0);
							DbManager.getInstance().handleSQL("DownloadingAppDbAdapter.DEL_DOWNLOAD_APP_BY_APPID", appBean.getId(), 
									   SQLType.DELETE, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
						} else {
							if (info.getDownloadstate() == -1
								|| info.getDownloadstate() == 0) {
								numDownload ++;
							}
							// State 3, or state 2 with a version different from the new one,
							// resets the item to -2 with zero progress.
							if (info.getDownloadstate() == 3
								|| (info.getDownloadstate() == 2 && info.versionCode != appBean.getNewversioncode())) {
								appBean.setDownLoadType(-2);
								appBean.setTempprogressdata(0);
							} else {
							    // An id in InstallingHashSet overrides the stored state with 8 but
							    // keeps the stored progress.
							    if(InstallingHashSet.contains(info.appid)){
							    	appBean.setDownLoadType(8);
							    	appBean.setTempprogressdata(info.getProgress());
							    }else{
							    	appBean.setDownLoadType(info.getDownloadstate());
							    	appBean.setTempprogressdata(info.getProgress());
							    }
							}
							// Only the first matching record that reaches this branch decides the
							// bean's state.
							break;	
						}
					}
				}
			}
		} 
		// Shows cancel when any download is pending after a one-key click, or when every bean is
		// pending; with 3 beans and 3 pending, cancel shows either way. An empty list also gives 0
		// equals 0 here.
		if ((numDownload > 0 && isFirstClick) 
			|| numDownload == beans.size()) {
			oneKey.setText(getString(R.string.upgrade_cancel));
			oneKey.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange_bg_selector));
		} else {
			oneKey.setText(getString(R.string.upgrade_all));
			oneKey.setBackgroundDrawable(getResources().getDrawable(R.drawable.install_button_selector_green));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		FaceManager.getInstance().clear();
	}
	
	@Override
	public void onDestroy() {
		// Stop listening before clearing the adapter, so no reload reaches a cleared adapter;
		// getInstance returns null from here on.
		AppLoader.getInstance().unregisterUpgradeAppLisener(this);
		if (adapter != null) {
			adapter.clear();
		}
		instance = null;
		super.onDestroy();
	}
	
	/**
	 * Upgrade-listener callback; reloads in the same way as onResume.
	 */
	@Override
	public void update() {
		updateData();
	}
	
	@Override
	public void upgradefinish() {
		updateData();
	}

	/**
	 * what 1 refreshes the header text, patch size and footer; what 2 carries a first-visible
	 * index; what 3 carries whether any upgrade exists.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			if (beans != null && beans.size() >= 0) {
				setHeadViewText();
			} 
			isDisplayCountPatchSize();
			updateFootViewHeight();
		} else if (msg.what == 2) {
			// When the index plus 3 equals the adapter count and the header is hidden, nothing
			// changes, for example index 10 with count 13; the index is still stored below.
			if ((Integer)msg.obj + 3 == adapter.getCount() && !mHeaderVisible) {
				
			} else if ((Integer)msg.obj == 0 && !mHeaderVisible) {
				if (beans != null && beans.size() > 0) {
					showHeader();
				}
			} else if ((Integer)msg.obj > mFirstVisibleItem) {
				if (mIsPullDown == true) {
					mIsPullDown = false;
					hideHeader();
				}
			} else if ((Integer)msg.obj < mFirstVisibleItem) {
				if (mIsPullDown == false) {
					mIsPullDown = true;
					if (beans != null && beans.size() > 0) {
						showHeader();
					}
				}
			}
			
			mFirstVisibleItem = (Integer) msg.obj;
		} else if (msg.what == 3) {
			// False hides the header at once; true after a false shows it at once; true after true
			// changes nothing.
			if (!(Boolean)msg.obj) {
				mHeaderView.startAnimation(mUnfoldAnim2);
			} else if (!mHasUpgradeBean){
				mHeaderView.startAnimation(mFoldAnim2);
			} 
			mHasUpgradeBean = (Boolean)msg.obj;
		} 			
	}
	
	/**
	 * Sums each item's size, and for items with a patch, the size saved. Example: sizes 10 and 20,
	 * where the second has patch 5, give allSize 30 and newSize 15, so 30 is struck through and 15
	 * shown in green. It ends by publishing the item count.
	 */
	private void setHeadViewText() {
			if (null != beans) {
				int allSize = 0;
				int newSize = 0;
				if (beans.size() == 0) {
					AppUpgradeUtil.updateAppNum(0);
					return;
				}
				for (int i = 0; i < beans.size(); i++) {
					ListAppBean lab = beans.get(i);
					allSize += lab.getSizeInt();
					if (beans.get(i).getPatchSize() > 0) {
						newSize += lab.getSizeInt() - lab.getPatchSize();
					}
				}
				if (newSize > 0) {
					numTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					numTextView.getPaint().setAntiAlias(true); 
					numTextView.setText(StringUtil.getSize(allSize) + "M");
					newSizeTextView.setText(Html.fromHtml(" </font><font color='#60ad1c'>" + StringUtil.getSize(allSize - newSize) + "M</font>"));
				} else {
					numTextView.getPaint().setFlags(Paint.LINEAR_TEXT_FLAG);
					numTextView.getPaint().setAntiAlias(true); 
					numTextView.setText(StringUtil.getSize(allSize) + "M");
					newSizeTextView.setText("");
				}
				AppUpgradeUtil.updateAppNum(beans.size());
			}
	}
	
	/**
	 * Null outside the span from onCreate to onDestroy.
	 */
	public static AppUpgradeActivity getInstance() {
		return instance;
	}
	
	public boolean isEmpty() {
		if (adapter == null || adapter.getCount() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Read by the next onResume, which then resets it.
	 */
	public static void setFromPath(int fromPath){
		mFromPath = fromPath;
		
	}
}
