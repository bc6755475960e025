/*
 * Offers a quick uninstall using root access, for one app or a queue list. Based on the user's
 * choice and the root result, it hands the work to an OnStartUninstallListener for a root or a
 * system uninstall. show puts a two-button dialog on the top activity, with this object handling
 * the clicks. Cancel goes straight to the system path. Confirm requests root through SSuExecUtil.
 * onRootListener saves the root result to preferences and CConstant.isGetRoot, then posts a toast
 * and the matching listener call to the UI handler.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.uninstall;

import android.app.Activity;
import android.widget.Button;
import android.widget.Toast;

import com.drarivik.IMicroService.root.SSuExecUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.params.DialogParam;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppMarketSharePreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.file.BaseQueue;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.appmall.AndroidDaemon.R;

import java.util.ArrayList;

public class AutoUninstaller implements SSuExecUtil.OnRootListenerInter, DialogUtil.IDialogClickListener {

	private ListAppBean mAppBean = null;
	private ArrayList<BaseQueue> mQueueList = null;

	private OnStartUninstallListener mOnStartUninstallListener = null;
	private SSuExecUtil.OnRootListenerInter mRootListener = null;

	/**
	 * Single-app form; the root listener stays null, so a confirm here only requests root through
	 * an UninstallCallback.
	 */
	public AutoUninstaller(ListAppBean bean, OnStartUninstallListener listener) {
		mAppBean = bean;
		mOnStartUninstallListener = listener;
	}

	/**
	 * List form; the app bean stays null, so only the queue-list listener methods are reached.
	 */
	public AutoUninstaller(ArrayList<BaseQueue> list, OnStartUninstallListener listener,
			SSuExecUtil.OnRootListenerInter rootInter) {
		mQueueList = list;
		mOnStartUninstallListener = listener;
		mRootListener = rootInter;
	}

	public void show(Button btn) {
		getAutoUninstallDialog(btn);
	}

	/**
	 * Shows nothing when there is no top activity or it is finishing.
	 */
	private void getAutoUninstallDialog(Button uninstallBtn) {
		Activity activity = UiInstance.getInstance().getTopActivity();
		if (activity != null) {
			if (!activity.isFinishing()) {
				DialogParam data = new DialogParam();
				data.title = activity.getString(R.string.quick_uninstall);
				data.content = activity.getString(R.string.quick_uninstall_tips);
				data.lButtonText = activity.getString(R.string.bt_cancel);
				data.rButtonText = activity.getString(R.string.start_quick_install);
				data.rButton = data.new ButtonColor();
				DialogUtil.getGreenButtonColor(data.rButton, activity);
				// The button rides along as the dialog message and comes back in onClick, where it
				// is handed to UninstallCallback.
				data.message = uninstallBtn;
				DialogUtil.showDialog(activity, data, this);
			}
		}
	}

	@Override
	public void onRootListener(int flag) {
		// 0: root granted, 1: root refused
		if (flag == 0) {
			AppMarketSharePreferences.saveAutoInstallState(true);
			CConstant.isGetRoot = true;
			// The toast and listener call are posted to the UI handler, so they run on the thread
			// that owns the views.
			UiInstance.getInstance().postRunnableToHandler(new Runnable() {

				@Override
				public void run() {
					if (UiInstance.getInstance() != null && UiInstance.getInstance().getTopActivity() != null) {
						Toast.makeText(UiInstance.getInstance().getTopActivity(), R.string.get_root_success,
								Toast.LENGTH_SHORT).show();
					}
					if (mAppBean != null) {
						mOnStartUninstallListener.onStartUninstall(mAppBean);
					}
					if (mQueueList != null) {
						mOnStartUninstallListener.onStartUninstallList(mQueueList);
					}
				}
			});
		} else if (flag == 1) {
			AppMarketSharePreferences.saveAutoInstallState(false);
			CConstant.isGetRoot = false;
			UiInstance.getInstance().postRunnableToHandler(new Runnable() {

				@Override
				public void run() {
					if (UiInstance.getInstance() != null && UiInstance.getInstance().getTopActivity() != null) {
						Toast.makeText(UiInstance.getInstance().getTopActivity(), R.string.get_root_fail,
								Toast.LENGTH_SHORT).show();
					}
					if (mAppBean != null) {
						mOnStartUninstallListener.onStartSysUninstall(mAppBean);
					}
					if (mQueueList != null) {
						mOnStartUninstallListener.onStartSysUninstallList(mQueueList);
					}
				}
			});
		}
	}

	@Override
	public void onClick(DialogUtil.ClickButton button, Object message, int requestCode) {
		Button btn = null;
		// Any message that is not a Button leaves btn null, and then a single-app confirm requests
		// no root.
		if (message instanceof Button) {
			btn = (Button) message;
		}
		// The click is dropped when the top activity is gone or finishing, so neither uninstall
		// path starts.
		Activity activity = UiInstance.getInstance().getTopActivity();
		if (activity != null) {
			if (!activity.isFinishing()) {
				switch (button) {
				// Both the left button and a dismiss fall through to the system uninstall path,
				// without asking for root.
				case left:
				case cancel:
					if (mAppBean != null) {
						mOnStartUninstallListener.onStartSysUninstall(mAppBean);
					}
					if (mQueueList != null) {
						mOnStartUninstallListener.onStartSysUninstallList(mQueueList);
					}
					break;
				case right:

					// For the list form, the root result goes to the listener passed to the
					// constructor, not to this object.
					if (mRootListener != null) {
						SSuExecUtil.getInstance().EnterRoot(mRootListener, activity);
					}

					// Root is requested per app, with a callback that can update the pressed
					// button once the result arrives.
					if (mAppBean != null && btn != null) {
						if (mAppBean != null) {
							SSuExecUtil.getInstance().EnterRoot(
									new UninstallCallback(activity, mAppBean, btn), activity);
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}

	public interface OnStartUninstallListener {
		public void onStartUninstall(ListAppBean appBean);

		public void onStartSysUninstall(ListAppBean appBean);

		public void onStartUninstallList(ArrayList<BaseQueue> queueList);

		public void onStartSysUninstallList(ArrayList<BaseQueue> queueList);
	}
}
