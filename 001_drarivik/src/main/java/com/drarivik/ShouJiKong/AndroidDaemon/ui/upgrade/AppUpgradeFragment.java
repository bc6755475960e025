/*
 * Shows the installed apps that have upgrades, loaded from the local database, with a bottom bar
 * that holds the update-all button and the size totals. refreshData does the main work and is
 * called from onStart, onResume and onFinish. It queries the upgrades, moves ignored apps out,
 * sorts both lists, merges stored download records into each row through applyDownloadStates, then
 * fills the adapter and the totals. handle takes messages that refresh the totals, slide the bar
 * while the list scrolls, and pause the bar's animations. onResume also acts on at most one
 * pending push request and then clears it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.db.PushPreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.EngineListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.TabFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.SizeChangeListener;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.common.kinfoc.MapPath;
import com.drarivik.common.kinfoc.Path;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 *         app升级
 */
public class AppUpgradeFragment extends TabFragment implements EngineListener,
		MessageCallback {

	private static final String TAG = AppUpgradeFragment.class.getSimpleName();

	private View rootView = null;

	ListView listView = null;

	private View emptyView = null;

	private TextView emptyText = null;

	private TextView totalSizeText = null;

	private TextView savedSizeText = null;

	ViewGroup bottomBar; // 底部按钮条

	Button updateButton = null;

	private SizeChangeListener sizeListener = null;

	private View footerView; // 列表底部view

	private TextView cacheSizeText; // 底部缓存文件大小

	private LinearLayout cacheSizeLayout;

	private View loadingView = null;

	UpgradeAdapter adapter = null;

	/**
	 * Static, so it outlives the fragment. The update-all tap and a list push in onResume set it;
	 * applyDownloadStates reads it to keep the pause-all label while any matched record is in
	 * state -1 or 0.
	 */
	public static boolean updateAllPending = false;

	/**
	 * The same set as UpgradeRegistry.installingAppIds. applyDownloadStates shows a record whose
	 * app id is in this set as type 8, keeping its stored progress.
	 */
	public static Set<Integer> activeDownloadIds = UpgradeRegistry.installingAppIds;

	/**
	 * Cleared when an action is taken in the update-all button's more menu.
	 */
	public static boolean dialogShowing = false;
	
	ArrayList<ListAppBean> upgradeList = null;
	
	private ArrayList<ListAppBean> ignoredList = null;
	
	float lastOffset = 0;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null while no fragment is
	 * alive.
	 */
	private static AppUpgradeFragment instance = null;

    /**
     * Selects the push that onResume handles: 1 reads pendingListPush, 2 reads pendingSuperPush,
     * and any other value handles none.
     */
    private static int pendingMode = 0;
    public static int pendingSuperPush = 0;  // 是否有来自push需要立即下载的item
    public static int pendingListPush = 0;
    public static String pendingPkname = "";  // 需要立即下载项的包名

	public static void setPendingMode(int mode) {
		pendingMode = mode;
	}
    
	/**
	 * Merges stored download records into the upgrade rows by app id, setting each matched row's
	 * download type and progress, then picks the update button's label and background. Rows with
	 * no record keep their values. It uses updateButton, so it needs onCreateView to have run.
	 */
	private void applyDownloadStates(List<DownloadInfo> records) {
		int pendingUpdates = 0;
		if (upgradeList != null && upgradeList.size() > 0) {
			if (records != null && records.size() > 0) {
				for (ListAppBean app : upgradeList) {
					for (DownloadInfo download : records) {
						if (app.getId() == download.getAppid()) {
							// A row reaches the reset below only when its app has signature type
							// 4, its record does not, and the record's version code differs from
							// the new one; otherwise the usual state mapping follows.
							if (app.getSignatureType() == 4
									&& download.signatureType != 4) {
								if (download.versionCode != app
										.getNewversioncode()) { // 万能签名改成非万能签名,且有新版本，需要删除本地已经下载的APK包，重新下载
									app.setDownLoadType(-2);
									app.setTempprogressdata(0);
									DbManager
											.getInstance()
											.execute(
													"DownloadingAppDbAdapter.DEL_DOWNLOAD_APP_BY_APPID",
													app.getId(),
													SQLType.DELETE,
													"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
									// continue skips only the rest of this record, so the inner
									// loop keeps searching and a later record with the same app id
									// can still set the row.
									continue;
								}
							}
							// Counts records in state -1 or 0 for the label choice at the end.
							if (download.getDownloadstate() == -1
									|| download.getDownloadstate() == 0) {
								pendingUpdates++;
							}
							// A record in state 3, or in state 2 for a version code other than the
							// one the row now offers, resets the row to -2 with no progress.
							if (download.getDownloadstate() == 3
									|| (download.getDownloadstate() == 2 && download.versionCode != app
											.getNewversioncode())) {
								app.setDownLoadType(-2);
								app.setTempprogressdata(0);
							} else if (activeDownloadIds
									.contains(download.appid)) {
								app.setDownLoadType(8);
								app.setTempprogressdata(download.getProgress());
							} else {
								app.setDownLoadType(download.getDownloadstate());
								app.setTempprogressdata(download.getProgress());
							}
							// Once a record passes the checks above, the search for this app
							// stops.
							break;
						}
					}
				}
			}
		}
		// Example: 3 rows with 3 records all in state 0 count 3, which equals the list size, so
		// pause-all shows even with updateAllPending false. With 1 record in state -1 and the flag
		// false, update-all shows. An empty list also matches 0 to 0, while refreshData hides the
		// bar.
		if ((pendingUpdates > 0 && AppUpgradeFragment.updateAllPending)
				|| pendingUpdates == upgradeList.size()) {
			updateButton.setText(this.getString(R.string.upgrade_recommend_update_pause_all));
			updateButton.setBackgroundDrawable((this.getResources().getDrawable(R.drawable.btn_pauseall)));
		} else {
			updateButton.setText(this.getString(R.string.upgrade_recommend_update_all));
			updateButton.setBackgroundDrawable((this.getResources().getDrawable(R.drawable.btn_updateall)));
		}
	}

	public static AppUpgradeFragment getInstance() {
		return instance;
	}

	final float scrollThreshold = 10f; // 移动到底部阈值
	
	boolean bottomBarVisible = true; // 底部按钮当前状态标识
	
    private Animation showAnim; // 显示按钮动画
    
    private Animation hideAnim; // 隐藏按钮动画
    
    private Animation showInstantAnim; // 立即显示动画
    
    private Animation hideInstantAnim; // 立即隐藏动画
    
	/**
	 * Both methods flip bottomBarVisible at once and leave the real visibility to the animation
	 * end listeners. They do nothing while message 3 has disabled animations, or when the bar
	 * already has the requested state.
	 */
	final void showBottomBar() {
		if (animationsEnabled && !bottomBarVisible) {
			bottomBar.startAnimation(showAnim);
			bottomBarVisible = true;
		}
	}
	
	final void hideBottomBar() {
		if (animationsEnabled && bottomBarVisible) {
			bottomBar.startAnimation(hideAnim); 
			bottomBarVisible = false;
		}
	}
	
	int lastPosition = 0; // 上次列表滚动位置
	
	private boolean animationsEnabled = true; // 动画是否允许（appfragment刷新时需暂停动画）
	
	/**
	 * Lets a downward scroll hide the bar once per run; scrolling back up re-arms it and shows the
	 * bar.
	 */
	private boolean scrollUpArmed = true; // listview滚动到底时上滑按钮需处于显示/隐藏态
	
	/**
	 * 获取本地数据库数据
	 */
	private void refreshData() {
		// rootView is set only in onCreateView, so this guard keeps the view fields from being
		// used before they exist.
		if (rootView != null) {
			upgradeList = null;
			Object obj = DbManager.getInstance().execute(
					"AppDbAdapter.QUERY_ALL_UPGRADE_APP", null, SQLType.QUERY,
					"TABLE_NAME_MARKETAPPLIST");
			if (obj != null) {
				upgradeList = (ArrayList<ListAppBean>) obj;
				// filter removes ignored apps from upgradeList in place and returns them, so each
				// list is sorted after the split.
				ignoredList = IgnoredAppFilter.filter(upgradeList);
				upgradeList = AppUpgradeManager2.getInstance().sortUpgradeList(upgradeList);
				ignoredList = AppUpgradeManager2.getInstance().sortUpgradeList(ignoredList);
				
				Logger.debug(TAG, "update data size：" + upgradeList.size());
				ArrayList<DownloadInfo> downloadList = (ArrayList<DownloadInfo>) DbManager
						.getInstance().execute(
								"DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP",
								null, SQLType.QUERY,
								"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
				if (upgradeList.size() > 0) {
					adapter.setShowHeader(true);
					bottomBar.setVisibility(View.VISIBLE);
					showBottomBar();
				} else {
					bottomBar.setVisibility(View.GONE);
					adapter.setShowHeader(false);
					hideBottomBar();
				}

				// Row states must be merged before setData so that the adapter receives them.
				applyDownloadStates(downloadList);
				
				listView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);

				adapter.setData(upgradeList, ignoredList);
				updateTotals();
			} else {
				// A null query result shows the loading view while the upgrade manager is running,
				// and the empty view otherwise.
				if (AppUpgradeManager2.getInstance().isRunning()) {
					loadingView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					bottomBar.setVisibility(View.GONE);
					IgnoredAppFilter.notifyCount(0);
				} else {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					emptyText.setText(R.string.no_waitingfor_update);
					loadingView.setVisibility(View.GONE);
					bottomBar.setVisibility(View.GONE);
					IgnoredAppFilter.notifyCount(0);
					// emptyReported limits the empty-tab report to one per fragment instance.
					if (isAdapterEmpty() && !emptyReported) {
						emptyReported = true;
						String tabName = getString(R.string.app_manage) + "_"
								+ getString(R.string.app_update) + "("
								+ getString(R.string.report_empty_suffix)
								+ ")";
						KInfocReporter.reportTabShow("2_" + tabName);
					}
				}
			}

			// The cache tip and the footer are refreshed on every path, including the empty ones.
			updateCacheSize();
			updateFooter();
		}
	}

	private void updateCacheSize() {
		if (AppPrefs.getCutDownFlow() > 0) {
			cacheSizeLayout.setVisibility(View.VISIBLE);
			cacheSizeText.setVisibility(View.VISIBLE);
			String cacheSize = getString(R.string.upgrade_page_optimize_flow_)
					+ StringUtil.toMegabytes(AppPrefs.getCutDownFlow()) + "M";
			cacheSizeText.setText(cacheSize);
		} else {
			cacheSizeLayout.setVisibility(View.GONE);
			cacheSizeText.setVisibility(View.GONE);
		}
	}

	private View extraFooterView;
	
	private void updateFooter() {
		// Replaces footerView with extraFooterView once the saved traffic is positive. After the
		// swap the list holds one footer, so later calls remove nothing and add nothing.
		if (AppPrefs.getCutDownFlow() > 0 && listView.getFooterViewsCount() > 0) {
			if (footerView != null) {
				listView.removeFooterView(footerView);
			}
			if (extraFooterView != null && listView.getFooterViewsCount() == 0) {
				listView.addFooterView(extraFooterView);
			}
		}
	}
	
	/**
	 * 计算列表总升级量
	 */
	private void updateTotals() {
		if (upgradeList != null) {
			if (upgradeList.size() == 0) {
				IgnoredAppFilter.notifyCount(0);
			} else {
				// Sums the size of every row and, for rows that have a patch, the amount the patch
				// saves. Example: sizes 10 and 20 with a patch of 5 on the second give totalSize
				// 30 and saveSize 15, so 30 is struck through and 15 is shown in green.
				int totalSize = 0, saveSize = 0;
				for (int i = 0; i < upgradeList.size(); i++) {
					ListAppBean app = upgradeList.get(i);
					totalSize = (int) (totalSize + app.getSizeInt());
					if (upgradeList.get(i).getPatchSize() > 0) {
						saveSize = (int) (app.getSizeInt()
								- app.getPatchSize() + saveSize);
					}
				}
	
				if (saveSize > 0) {
					// setFlags replaces every paint flag, so anti-aliasing is turned back on right
					// after; in the else branch the same call clears the strike-through.
					totalSizeText.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);
					totalSizeText.getPaint().setAntiAlias(true);
					totalSizeText.setText(StringUtil.toMegabytes(totalSize)
							+ "M");
					savedSizeText.setText(Html.fromHtml(" </font><font color='"
							+ "#60ad1c" + "'>"
							+ StringUtil
									.toMegabytes(totalSize - saveSize)
							+ "M</font>"));
				} else {
					totalSizeText.getPaint().setFlags(
							Paint.LINEAR_TEXT_FLAG);
					totalSizeText.getPaint().setAntiAlias(true);
					totalSizeText.setText(StringUtil.toMegabytes(totalSize)
							+ "M");
					savedSizeText.setText("");
				}
				// Reports the count of non-ignored upgrades to the CountListener.
				IgnoredAppFilter.notifyCount(upgradeList.size());
			}
		}
	}

    private boolean emptyReported = false;
    
	/**
	 * MessageCallback的消息处理
	 * 1.前台更新应用列表, 更新底部栏和缓存提示
	 * 2.列表滚动时上下滑动底部栏
	 * 3.刷新暂停底部栏滑动动画
	 */
	@Override
	public final void handle(Message msg) {
		// Message 1 refreshes the totals, the cache tip and the footer without reloading from the
		// database.
		if (msg.what == 1) {
			if (upgradeList != null && upgradeList.size() >= 0) {
				updateTotals();
			}
			updateCacheSize();
			updateFooter();
		} else if (msg.what == 2) {
			// Message 2 carries a list position. The block is skipped only when the bar is hidden
			// and the position plus 3 equals the adapter count; for example, with 13 items,
			// position 10 leaves a hidden bar hidden. Position 0 shows a hidden bar when rows
			// exist, a larger position hides it once, and a smaller one re-arms and shows it.
			if ((Integer) msg.obj + 3 != adapter.getCount()
					|| bottomBarVisible) {
				if ((Integer) msg.obj == 0 && !bottomBarVisible) {
					if (upgradeList != null && upgradeList.size() > 0) {
						showBottomBar();
					}
				} else if ((Integer) msg.obj > lastPosition) {
					if (scrollUpArmed) {
						scrollUpArmed = false;
						hideBottomBar();
					}
				} else if ((Integer) msg.obj < lastPosition && !scrollUpArmed) {
					scrollUpArmed = true;
					if (upgradeList != null && upgradeList.size() > 0) {
						showBottomBar();
					}
				}
			}
			// The position is stored in every case so that the next message compares against it.
			lastPosition = (Integer) msg.obj;
		} else if (msg.what == 3) {
			// Message 3 carries a Boolean. false hides the bar at once and disables the sliding
			// animations; true shows the bar at once only if animations were disabled, then
			// enables them.
			if (!((Boolean) msg.obj)) {
				bottomBar.startAnimation(hideInstantAnim);
			} else if(!animationsEnabled){
				bottomBar.startAnimation(showInstantAnim);
			}
			animationsEnabled = ((Boolean) msg.obj);
		}
	}

	@Override
	public final void onFinish() {
		refreshData();
	}

	/**
	 * EngineListener's failure callback, which shares its name with the fragment's own onStart.
	 */
	@Override
	public final void onStart() {
		super.onStart();
		refreshData();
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
	 * 列表是否为空
	 * @return boolean
	 */
	public final boolean isAdapterEmpty() {
		// Also true before onCreate has built the adapter.
		return adapter == null || adapter.getCount() == 0;
	}

	@Override
	/*
	 * app升级fragment创建
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		MapPath mapPath = new MapPath();
		ArrayList<Path> pathList = new ArrayList<Path>();
		pathList.add(new Path(getString(R.string.app_manage), 14, 5));
		pathList.add(new Path(getString(R.string.app_update), 261, 2));
		mapPath.setPaths(pathList);
		adapter = new UpgradeAdapter(getActivity(), mapPath, this);
		// Makes onFinish and onStart reload the list; onDestroy removes this listener.
		AppUpgradeManager2.getInstance().addCollectListener(this);
		Logger.debug(TAG, "AppUpgradeActivity onCreate!");
		
		// Given to the adapter so that a row's change in height can scroll the list to keep the
		// row in view.
		sizeListener = new ScrollToVisibleListener(this);
		adapter.setUninstallListener(sizeListener);
	}

	@Override
	/**
	 * fragment对应的rootview创建
	 * 按钮和二级列表监听设定
	 * 返回滚动等操作的绑定
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.upgrade_list, container, false);
		listView = (ListView) rootView.findViewById(R.id.app_manage_list);

		// 底部缓存文件框:ListView的footer
		footerView = inflater.inflate(R.layout.tip_cache_size, null, false);
		bottomBar = (ViewGroup) rootView.findViewById(R.id.bottom_bar);
		showAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_show);
		hideAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_hide);
		// The instant variants reuse the fade resources with zero duration, for use by message 3.
		showInstantAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_show);
		showInstantAnim.setDuration(0);
		hideInstantAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_hide);
		hideInstantAnim.setDuration(0);
		// Fill-after keeps the faded alpha once the animation ends; the end listeners then set the
		// real visibility and clickability.
		showAnim.setFillAfter(true);
		hideAnim.setFillAfter(true);
		hideInstantAnim.setFillAfter(true);
		showAnim.setAnimationListener(new ShowOnAnimationEndListener(this));
		hideAnim.setAnimationListener(new HideOnAnimationEndListener(this));
		extraFooterView = inflater.inflate(R.layout.upgrade_msg_header, null, false);
		// The footer is added before setAdapter, because older platform versions accept footers
		// only before an adapter is set.
		if (footerView != null) {
			listView.addFooterView(footerView);
		}
		listView.setFooterDividersEnabled(false);
		emptyView = rootView.findViewById(R.id.uninstall_no_app);
		Button button = (Button) emptyView.findViewById(R.id.go_to_update);
		button.setOnClickListener(new UpgradeTabClickListener(this));
		loadingView = rootView.findViewById(R.id.loading);
		emptyText = (TextView) rootView.findViewById(R.id.no_app_text);
		cacheSizeText = (TextView) rootView.findViewById(R.id.cache_size);
		cacheSizeLayout = (LinearLayout) rootView.findViewById(R.id.cache_size_linerlayout);
		if (bottomBar != null) {
			adapter.bindContainer(bottomBar);
		}
		listView.setAdapter(adapter);
		// 监听滚动
		listView.setOnScrollListener(adapter);
		listView.setOnTouchListener(new ListTouchListener(this));
		updateButton = (Button) bottomBar
				.findViewById(R.id.upgrade_recommend_update_all);
		updateButton.setOnClickListener(new UpdateButtonClickListener(this));
		totalSizeText = (TextView) bottomBar
				.findViewById(R.id.upgrade_recommend_vc_tv_org_totalsize);
		savedSizeText = (TextView) bottomBar
				.findViewById(R.id.upgrade_recommend_vc_tv_save_totalsize);
		// app更新等待加载动画显示
		loadingView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);

		return rootView;
	}

	@Override
	public void onDestroy() {
		AppUpgradeManager2.getInstance().removeCollectListener(this);
		if (adapter != null) {
			adapter.release();
		}
		instance = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		FaceManager.getInstance().cancelAll();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads first, so the push handling below searches fresh adapter rows.
		refreshData();
		
		// Each flag becomes 1 only when its push preference is 1, the network type is 3 and the
		// pending value's low bit is set. For example, pendingListPush 1 keeps 1, while 2 gives 0
		// through the bitwise AND.
		int showListPush = 0, showSuperPush = 0;
		switch (pendingMode) {
		case 1:
			if (PushPreferences.getUpgradeAppListPca() == 1 && ConnectionChangedReceiver.getNetworkType(this.getActivity()) == 3) {
				showListPush = 1;
			}
			showListPush = showListPush & pendingListPush;
			break;
		case 2:
			if (PushPreferences.getUpgradeSuperAppPca() == 1 && ConnectionChangedReceiver.getNetworkType(this.getActivity()) == 3) {
				showSuperPush = 1;
			}
			showSuperPush = showSuperPush & pendingSuperPush;
			break;
		default:
			break;
		}
		
		if (showListPush == 1) {
			if(adapter != null) {
				updateAllPending = true;
				adapter.onUpdateAllClick(updateButton);
			}
		} else if (showSuperPush == 1 && !StringUtil.isBlank(pendingPkname)) {
			if (adapter != null) {
				// Finds the first row whose package name matches and starts its download only when
				// its type is -3, -2 or 1.
				for (int i = 0; i < adapter.getCount(); i++) {
					ListAppBean bean = (ListAppBean) adapter.getItem(i);
					if (bean.getPkname().equals(pendingPkname)) {
						if (listView != null) {
							switch (bean.getDownLoadType()) {
							case -3:
							case -2:
							case 1:
								AppDownloadManager.getInstance().startDownload(bean, null, null);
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
		
		// The pending fields are cleared on every resume, so each request is acted on at most
		// once.
		pendingListPush = 0;
		pendingSuperPush = 0;
		pendingPkname = "";
		pendingMode = 0;
	}
}
