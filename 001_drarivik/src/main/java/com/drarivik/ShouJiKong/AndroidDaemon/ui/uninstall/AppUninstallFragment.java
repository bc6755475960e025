/*
 * Shows the user's installed apps as a checkable list and uninstalls the checked ones. Apps are
 * removed either one at a time through AppTaskHelper or, once root is granted, through an
 * AppUninstallHandler queue with a progress dialog. onCreateView builds the toolbar and a hidden
 * list, and loadApps starts the background load that fills appList, comparator and adapter. The
 * listener and task classes of this package then read and write those fields directly. Package add
 * and remove events insert into or remove from the sorted list. Answers from dialogs and root
 * requests arrive in onButtonClick and onResult, which choose between uninstallPackages and
 * startUninstall.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.IMicroService.boardcast.AppEventListener;
import com.drarivik.IMicroService.boardcast.CAppEventReceiver;
import com.drarivik.IMicroService.root.RootAccess;
import com.drarivik.IMicroService.root.RootListener;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppTaskHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.PinyinUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.DialogParams;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.file.BaseQueue;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.applist.AppSwitchController;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.applist.ToggleCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUninstallHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.UninstallProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomProgressBarMove;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.TabFragment;

import java.io.File;
import java.util.ArrayList;

public final class AppUninstallFragment extends TabFragment implements
		RootListener, DialogCallback, ToggleCallback {

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns the latest created fragment
	 * until it is destroyed, then null.
	 */
	private static AppUninstallFragment instance = null;
	public static AppUninstallFragment getInstance() {
		return instance;
	}
	
	View rootView = null;
	ListView listView = null;
	UninstallAdapter adapter = null;
	private TextView countText = null;
	CheckChangeListener itemCheckListener = null;
	CheckBox selectAllBox = null;	
	private View selectAllRow = null;
	private CompoundButton.OnCheckedChangeListener selectAllListener = null;
	private Button uninstallButton = null;
	private View.OnClickListener clickListener = null;
	private AppEventListener packageReceiver = null;
	
	/**
	 * Sort type handed to SortComparator; it stays 1 until setSortMode changes it, and
	 * LoadAppsThread reads it when building the comparator.
	 */
	int sortMode = 1;
	SortComparator comparator = null;
	/**
	 * The adapter's checked positions are used as indexes into this list (ToolbarClickListener,
	 * onResult), so it must stay in the adapter's order.
	 */
	ArrayList<ListAppBean> appList = null;	
	/**
	 * Blocks a second load while one runs; it is reset only when loading fails, because after a
	 * success the non-null adapter already blocks reloading.
	 */
	boolean loading = false;
	SizeChangeListener scrollListener = null;
	int screenHeight = 0;
	int itemOffset = 0;

	/**
	 * Queue of the current batch; startUninstall replaces it and a cancel nulls it, which
	 * UninstallRunnable checks before feeding it.
	 */
	AppUninstallHandler uninstallQueue = null;
	Dialog progressDialog = null;
	TextView progressText = null;
	ProgressBar progressBar = null;
	CustomProgressBarMove progressMove = null;
	UninstallProgressListener progressCallback = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 注册包变化监听        
        packageReceiver = new PackageChangeReceiver(this);        
        // Registered for the fragment's whole lifetime and removed in onDestroy; the tasks it
        // posts do nothing until the adapter exists.
        CAppEventReceiver.addListener(packageReceiver);

        instance = this;
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept, so later calls return the same tree with its list and
		// selection intact.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.uninstall_content_view, container, false);
			listView = (ListView) rootView.findViewById(android.R.id.list);
			View footerView = inflater.inflate(R.layout.list_footer, null, false);
			listView.addFooterView(footerView);
			listView.setFooterDividersEnabled(false);

			uninstallButton = (Button) rootView.findViewById(R.id.btn_uninstall);			
			countText = (TextView) rootView.findViewById(R.id.tv_selected);
			
			selectAllRow = rootView.findViewById(R.id.select_all_row);
			selectAllBox = (CheckBox) selectAllRow.findViewById(R.id.select_all_box);
			// The box takes no clicks itself; taps on the whole row reach ToolbarClickListener,
			// which toggles the box and so fires SelectAllCheckListener.
			selectAllBox.setClickable(false);
			// There is no adapter yet, so this shows (0) and disables the uninstall button.
			refreshSelection();
			
			selectAllListener = new SelectAllCheckListener(this);
			selectAllBox.setOnCheckedChangeListener(selectAllListener);
			
			clickListener = new ToolbarClickListener(this);
			uninstallButton.setOnClickListener(clickListener);
			selectAllRow.setOnClickListener(clickListener);
			
			// Spinner and empty view start hidden; loadApps and the load and package tasks later
			// switch between spinner, list and empty view.
			rootView.findViewById(R.id.pb_loading).setVisibility(View.GONE);
			View emptyView = rootView.findViewById(R.id.empty_view);
			emptyView.setVisibility(View.GONE);
			
			Button btn = (Button)emptyView.findViewById(R.id.iv_Later);
			btn.setOnClickListener(new UninstallTabClickListener(this));
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (packageReceiver != null) {
			CAppEventReceiver.removeListener(packageReceiver);
			packageReceiver =null;
		}
		
		if (adapter != null) {
			adapter.clear();
			adapter = null;
		}
		listView.setAdapter(null);
		listView = null;
		rootView = null;
		// Selection held statically in AppUninstallItem outlives the fragment, so it is reset
		// here.
		AppUninstallItem.clearSelection();
		
		instance = null;
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (adapter != null) {
			// Rebinds every row so it reflects the current list and check state on return.
			adapter.notifyDataSetChanged();
		}
	}
	
	public void loadApps() {
		// Runs at most once per successful load: adapter is non-null after success, and loading is
		// true while a load is in progress.
		if (adapter == null && !loading) {
			loading = true;			

			if (rootView != null) {
				rootView.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
				rootView.findViewById(android.R.id.list).setVisibility(View.GONE);
				rootView.findViewById(R.id.add_shortcut_layout).setVisibility(View.GONE);
				rootView.findViewById(R.id.empty_view).setVisibility(View.GONE);
			}
			// The work is done by LoadAppsThread, which reaches this fragment through its
			// LoadAppsRunnable owner and posts LoadAppsUiTask when done.
			UiManager.getInstance().postRunnable(new LoadAppsRunnable(this));
		}
	}

	/**
	 * Syncs the counter, the select-all box and the uninstall button with the adapter's checked
	 * count. The box's listener is detached around setChecked so the sync does not trigger
	 * checkAll or clearChecked and wipe the user's own choices. For example, 3 of 5 checked
	 * unchecks the box, 5 of 5 checks it, and 0 of 0 leaves it as it is.
	 */
	void refreshSelection() {
		int selected = 0;
		int count = 0;
		if (adapter != null) {
			selected = adapter.getCheckedCount();
			count = adapter.getCount();
		}

		countText.setText("(" + selected + ")");

		if (selected != count) {
			if (selectAllBox.isChecked()) {
				selectAllBox.setOnCheckedChangeListener(null);
				selectAllBox.setChecked(false);
				selectAllBox.setOnCheckedChangeListener(selectAllListener);
			}
		} else {
			if (selected > 0) {
				if (!selectAllBox.isChecked()) {
					selectAllBox.setOnCheckedChangeListener(null);
					selectAllBox.setChecked(true);
					selectAllBox.setOnCheckedChangeListener(selectAllListener);
				}
			}
		}

		if (selected > 0) {
			uninstallButton.setEnabled(true);
		} else {
			uninstallButton.setEnabled(false);
		}
	}	
	
	/**
	 * Passes each package name of the batch to AppTaskHelper in turn, using the application
	 * context. It does nothing when the fragment is detached and skips entries that are not
	 * ListAppBean.
	 */
	void uninstallPackages(ArrayList<BaseQueue> items) {
		if (items != null) {
			Activity activity = getActivity();
			if (activity != null) {
				Context context = activity.getApplicationContext();
				
				int cnt = items.size();
				for (int n = 0; n < cnt; n++) {
					BaseQueue q = items.get(n);
					if (q != null && q instanceof ListAppBean) {
						AppTaskHelper.uninstallPackage(context, ((ListAppBean) q).getPkname());
					}
				}
			}
		}
	}	

	/**
	 * 设置队列处理进度条回调
	 */
	void setupProgressDialog() {
		// The listener is built once and reused by every batch; the dialog itself is built in
		// startUninstall.
		if (progressCallback == null) {
			progressCallback = new ProgressListener(this);
		}
	}	
	
	/**
	 * Starts a queued uninstall. Any running queue is cleared and replaced, the progress dialog
	 * opens at step 1, and 1200 ms later UninstallRunnable attaches the progress listener and
	 * hands the batch to the queue. If there is no live top activity to build the first dialog, it
	 * returns after creating an empty queue and nothing is uninstalled.
	 */
	void startUninstall(ArrayList<BaseQueue> items) {
		if (items != null) {
			if (uninstallQueue != null) {
				uninstallQueue.clear();
				uninstallQueue = null;
			}
			if (uninstallQueue == null) {
				uninstallQueue = new AppUninstallHandler();
			}
			
			// Built once and reused; it cannot be cancelled, so its button, handled as type 2 in
			// onButtonClick, is the only way out.
			if (progressDialog == null) {
				Activity activity = UiManager.getInstance().getTopActivity();
				if (activity != null && !activity.isFinishing()) {
					View content = View.inflate(activity, R.layout.layout_progress_dialog, null);
					progressText = (TextView) content.findViewById(R.id.tv_content);				
					progressText.setIncludeFontPadding(true);
					progressBar = (ProgressBar) content.findViewById(R.id.progressbar);
					progressMove = (CustomProgressBarMove)content.findViewById(R.id.progressbar_move);
					Button buttonOk = (Button) content.findViewById(R.id.btn_ok);

					DialogParams cp = new DialogParams();
					// 进度对话框
					cp.requestCode = 2;
					progressDialog = DialogUtil.showSingleButtonDialog(buttonOk, this, content, cp);
					progressDialog.setCancelable(false);
				}
			}
			if (progressDialog == null) {
				return;
			}
			progressDialog.show();
			
			int total = items.size();
			progressText.setText(getString(R.string.progress_text, "1/" + total));
			// The first step is shown before any progress arrives: with 4 apps the bar is at 100/4
			// = 25 and the moving bar at 0.25.
			progressBar.setProgress(100 / total);
			
			progressMove.setProgress(progressBar.getProgress() / (float)100);
			
			// A cancel within these 1200 ms nulls uninstallQueue, and UninstallRunnable then does
			// nothing.
			UiManager.getInstance().postRunnableDelayed(new UninstallRunnable(this, items), 1200);			
		}
	}	

	@Override
	public void disableApp(ListAppBean appBean) {
	}

	/**
	 * 卸载应用
	 */
	@Override
	public void disableQueues(ArrayList<BaseQueue> items) {
		if (items != null) {
			uninstallPackages(items);
		}
	}

	@Override
	public void enableApp(ListAppBean appBean) {
	}

	@Override
	public void enableQueues(ArrayList<BaseQueue> items) {
		if (items != null) {
			// This is the root path: the batch runs through the queue and the progress dialog.
			startUninstall(items);
		}
	}
	
	/* 点击Dialog按键事件 */
	@SuppressWarnings("unchecked")
	@Override
	public void onButtonClick(DialogUtil.ClickButton cb, Object item, int type) {
		// type is the requestCode of the dialog that was clicked: 2 for the progress dialog from
		// startUninstall, 3 for the confirmation from ToolbarClickListener.
		switch (type) {
		case 2: // 进度对话框
		{
			// Cancelling reports how many apps were already uninstalled, then detaches the
			// listener before clearing, so the dropped queue can no longer reach ProgressListener.
			if (uninstallQueue != null) {
				Toast.makeText(getActivity(), 
						getString(R.string.uninstall_canceled, 
									uninstallQueue.getUninstalledCount()),
									Toast.LENGTH_SHORT).show();
				uninstallQueue.setListener(null);
				uninstallQueue.clear();
				uninstallQueue = null;
			}
			break;
		}
		case 3: // 确认卸载对话框
		{
			ArrayList<BaseQueue> appList = null;
			if (item instanceof ArrayList<?>) {
				appList = (ArrayList<BaseQueue>) item;
			}
			if (appList != null) {
				// Only single and right are handled; any other button leaves everything as it is.
				switch (cb) {
				case single:
					if (uninstallQueue != null) {
						Toast.makeText(getActivity(), 
								getString(R.string.uninstall_canceled, 
											uninstallQueue.getUninstalledCount()),
											Toast.LENGTH_SHORT).show();
						uninstallQueue.setListener(null);
						uninstallQueue.clear();
						uninstallQueue = null;
					}
					break;
				case right:
					// There are three routes. With an su binary, debugMode off and the batch tip
					// still due, AppSwitchController shows its own confirmation and is given this
					// fragment as its callbacks. With debugMode on, root is requested first or, if
					// already held, the queued uninstall starts. Otherwise each app goes through
					// AppTaskHelper.
					if (RootAccess.hasSuBinary() 
							&& !ApkPathHelper.debugMode
							&& AppPrefs.shouldPopAutoUninstallTipsBatch()) {
						AppSwitchController controller = new AppSwitchController(appList,
								this, this);
						controller.showConfirmDialog(null);	
					} else {
						if (ApkPathHelper.debugMode) {
							if (!RootAccess.hasRootAccess()) {
								// This fragment, as RootListener, gets the answer in onResult.
								RootAccess.getInstance().requestRoot(this, getActivity());
							} else {
								startUninstall(appList);
							}						
						} else {
							uninstallPackages(appList);
						}
					}
					break;
				default:
					break;
				}
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Rebuilds the batch from the adapter's current checks, not from the list the dialog carried.
	 * Code 0 means root was granted: the choice is saved, debugMode is turned on and the queued
	 * uninstall starts 1200 ms later. Code 1 saves the refusal, turns debugMode off and uninstalls
	 * one at a time. Any other code does nothing.
	 */
	@Override
	public void onResult(int code) {
		ArrayList<Integer> checked = adapter.getCheckedPositions();
		if (checked != null && appList != null) {
			int total = appList.size();
			if (total > 0) {
				int cnt = checked.size();
				ArrayList<BaseQueue> result = new ArrayList<BaseQueue>(cnt);
				for (int n = 0; n < cnt; n++) {
					ListAppBean bean = appList.get(checked.get(n));
					bean.setIsAtuoUninstalling(false);
					result.add(bean);
				}
				if (code == 0) {
					AppPrefs.setRootGranted(true);
					ApkPathHelper.debugMode = true;
					
					UiManager.getInstance().postRunnableDelayed(new ShowProgressTask(this, result), 1200);
				} else if (code == 1) {
					AppPrefs.setRootGranted(false);

					ApkPathHelper.debugMode = false;
					
					UiManager.getInstance().postRunnable(new UninstallListTask(this, result));	
				} 
			}
		}
	}	

	/* 触发排序 */
	public void setSortMode(int sortMode) {
		// Ignored until the list is loaded and when the mode is unchanged; the new type is set on
		// the shared comparator before ResortTask sorts with it.
		if (adapter != null) {
			if (this.sortMode != sortMode) {
				this.sortMode = sortMode;
				comparator.setSortType(this.sortMode);
				UiManager.getInstance().postRunnable(new ResortTask(this));
			}
		}
	}
	
	/**
	 * Also true while loading has not finished, not only when no user apps exist.
	 */
	public boolean isEmpty() {
		return appList == null || appList.size() <= 0;
	}
	
	/**
	 * Set once the empty view has been shown, by LoadAppsUiTask or PackageRemovedTask.
	 */
	boolean finished = false;
	
	public boolean isFinished() {
		return finished;
	}
	
	static void fillAppInfos(ArrayList<ListAppBean> appList) {
		if (appList != null) {
			int cnt = appList.size();
			for (int n = 0; n < cnt; n++) {
				fillAppInfo(appList.get(n));
			}
		}
	}

	/**
	 * Adds the sort letter taken from the app name and the size of the APK at the source path.
	 * File.length gives 0 for a missing file, and a null path leaves the size untouched.
	 */
	static void fillAppInfo(ListAppBean dstBean) {
		if (dstBean != null) {
			dstBean.setFirstLetter(PinyinUtil.toPinyin(dstBean.getName()));
			String sourceDir = dstBean.getSoureApkUrl();
			dstBean.getSizeInt();
			if (sourceDir != null) {
				File f = new File(sourceDir);
				dstBean.setSize(f.length());
			}
		}
	}	
}
