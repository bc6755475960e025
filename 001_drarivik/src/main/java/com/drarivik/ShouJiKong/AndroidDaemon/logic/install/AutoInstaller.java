/*
 * Asks the user whether to turn on quick install, which needs root, before queuing one or more app
 * downloads. show() displays a two-button dialog on the current top activity, and onClick receives
 * the answer: cancelling starts the download right away, while confirming requests root with this
 * object as the callback. onRootListener records the root result in preferences and
 * CConstant.isGetRoot, shows a toast, then starts the download. The download goes through an
 * OnStartInstallListener: either one passed in by the caller, or a built-in one that queues
 * through DownLoadAppManager.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.install;

import android.app.Activity;
import android.widget.Toast;

import com.drarivik.IMicroService.root.SSuExecUtil;
import com.drarivik.IMicroService.root.SSuExecUtil.OnRootListenerInter;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil.ClickButton;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil.IDialogClickListener;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.params.DialogParam;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppMarketSharePreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.DownloadAnimation.AnimationPosParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.DownLoadAppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.NormalAppAdapter.PopupWindowImpl;
import com.drarivik.appmall.AndroidDaemon.R;

import java.util.ArrayList;

public class AutoInstaller implements OnRootListenerInter,IDialogClickListener{

	/**
	 * Only the single-app constructors set these three fields, and only the list constructors set
	 * mAppBeanList. The other group stays null, so the null checks later decide which listener
	 * method fires.
	 */
	private ListAppBean mAppBean = null;
	private PopupWindowImpl mImpl = null;
	private AnimationPosParam mAnimationPosParam  = null;
	private ArrayList<ListAppBean> mAppBeanList = null;
	
	/**
	 * Called without a null check in onClick and onRootListener, so it must be non-null by the
	 * time the dialog is answered.
	 */
	private OnStartInstallListener mOnStartInstallListener = null;
	
	/**
	 * The built-in listener skips queuing when downloadAppManager is null, but it can still start
	 * the popup animation.
	 */
	public AutoInstaller(ListAppBean appBean, PopupWindowImpl impl,AnimationPosParam animationPosParam,
			final DownLoadAppManager downloadAppManager) {
		mAppBean = appBean;
		mImpl = impl;
		mAnimationPosParam = animationPosParam;
		mOnStartInstallListener = new OnStartInstallListener(){

			@Override
			public void onStartDownloadList(
					ArrayList<ListAppBean> appBeanList) {
				if(downloadAppManager != null){
					downloadAppManager.addAllDownloadInfoToDBAndQueue(appBeanList);
				}
			}

			@Override
			public void onStartDownload(final ListAppBean appBean,
					final PopupWindowImpl impl,
					AnimationPosParam animationParam) {
				if(downloadAppManager != null){
					downloadAppManager.addDownloadInfoToDBAndQueue(appBean);
				}
				// The popup animation runs only when both the popup and its position are given.
				// The list constructors leave both null, so batch downloads never animate.
				if(impl != null && animationParam != null){
					impl.startPopupwindow(animationParam);
				}
			}
			
		};
	}
	
	/**
	 * The caller's listener replaces the built-in queuing entirely. The caller decides what a
	 * started download means.
	 */
	public AutoInstaller(ListAppBean appBean, PopupWindowImpl impl,AnimationPosParam animationPosParam,
			OnStartInstallListener onStartInstallListener) {
		mAppBean = appBean;
		mImpl = impl;
		mAnimationPosParam = animationPosParam;
		mOnStartInstallListener = onStartInstallListener;
	}
	
	/**
	 * Takes a batch of apps. The dialog outcome ends in onStartDownloadList for the whole list at
	 * once.
	 */
	public AutoInstaller(ArrayList<ListAppBean> appBeanList, 
			final DownLoadAppManager downloadAppManager) {
		mAppBeanList = appBeanList;
		mOnStartInstallListener = new OnStartInstallListener(){

			@Override
			public void onStartDownloadList(
					ArrayList<ListAppBean> appBeanList) {
				if(downloadAppManager != null){
					downloadAppManager.addAllDownloadInfoToDBAndQueue(appBeanList);
				}
			}

			@Override
			public void onStartDownload(final ListAppBean appBean,
					final PopupWindowImpl impl,
					AnimationPosParam animationParam) {
				if(downloadAppManager != null){
					downloadAppManager.addDownloadInfoToDBAndQueue(appBean);
				}
				if(impl != null && animationParam != null){
					impl.startPopupwindow(animationParam);
				}
			}
			
		};
	}
	
	public AutoInstaller(ArrayList<ListAppBean> appBeanList, 
			OnStartInstallListener onStartInstallListener) {
		mAppBeanList = appBeanList;
		mOnStartInstallListener = onStartInstallListener;
	}
	
	/**
	 * Uses the same dialog for single and list installs. If there is no usable activity, nothing
	 * happens, and no download is ever started.
	 */
	public void show(){	
		getAutoInstallDialog(mAppBean, mImpl, mAnimationPosParam,false);
	}
	
	/**
	 * Returning early here leaves the listener uncalled, so the apps are neither queued nor
	 * installed.
	 */
	private void getAutoInstallDialog(Object appBean, PopupWindowImpl impl,
			AnimationPosParam animationPosParam,boolean isList) {
		Activity activity = UiInstance.getInstance().getTopActivity();
		if (null == activity || activity.isFinishing()) {
			return;
		}
		DialogParam dialogParam = new DialogParam();
		dialogParam.lButtonText = activity.getString(R.string.bt_cancel);
		dialogParam.rButtonText = activity.getString(R.string.start_quick_install);
		dialogParam.title = activity.getString(R.string.quick_install);
		dialogParam.content = activity.getString(R.string.quick_install_tips);
		// Only the right (confirm) button gets the green color; the left one keeps the default.
		dialogParam.rButton = dialogParam.new ButtonColor();
		DialogUtil.getGreenButtonColor(dialogParam.rButton, activity);
		// Passing this routes the button press to onClick below.
		DialogUtil.showDialog(activity, dialogParam, this);
	}
	
	@Override
	public void onRootListener(int state) {
		// Only 0 (success) and 1 (failure) update the saved auto-install state and show a toast.
		// Any other value skips both but still reaches the download below.
		if(0 == state){
			// state == 0 即root成功
			Log.debug("SSuExec", "SSuExec-->autoInstaller Succeed!!");
			AppMarketSharePreferences.saveAutoInstallState(true);
			CConstant.isGetRoot = true;
			UiInstance.getInstance().postRunnableToHandler(new Runnable() {

				@Override
				public void run() {
					if(UiInstance.getInstance() != null && UiInstance.getInstance().getTopActivity() != null){
						Toast.makeText(UiInstance.getInstance().getTopActivity(), R.string.get_root_success, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else if(1 == state){
			// ROOT失败按照点击取消的处理
			Log.debug("SSuExec", "SSuExec-->autoInstaller failed!!");
			AppMarketSharePreferences.saveAutoInstallState(false);
			CConstant.isGetRoot = false;
			UiInstance.getInstance().postRunnableToHandler(new Runnable() {

				@Override
				public void run() {
					if(UiInstance.getInstance() != null && UiInstance.getInstance().getTopActivity() != null){
						Toast.makeText(UiInstance.getInstance().getTopActivity(), R.string.get_root_fail, Toast.LENGTH_SHORT).show();
					}
				}
			});
			
		}
		// Posted for every state, so the download starts whether or not root was granted.
		UiInstance.getInstance().postRunnableToHandler(new Runnable() {

			@Override
			public void run() {
				if(mAppBean != null){
					mOnStartInstallListener.onStartDownload(mAppBean, mImpl, mAnimationPosParam);
				}
				if(mAppBeanList != null){
					mOnStartInstallListener.onStartDownloadList(mAppBeanList);
				}
			}
		});
	}

	/**
	 * Runs for each dialog result; activity is only needed when asking for root.
	 */
	@Override
	public void onClick(ClickButton action, Object message, int id) {
		Activity activity = UiInstance.getInstance().getTopActivity();
		switch (action) {
		// Dismissing the dialog counts the same as the left button: download now, with no root
		// request and no change to the saved state.
		case left:
		case cancel:
			if(mAppBean != null){
				mOnStartInstallListener.onStartDownload(mAppBean, mImpl, mAnimationPosParam);
			}
			if(mAppBeanList != null){
				mOnStartInstallListener.onStartDownloadList(mAppBeanList);
			}
			break;
		case right:
				// The download waits for onRootListener, which SSuExecUtil calls with the result.
				SSuExecUtil.getInstance().EnterRoot(this, activity);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Lets callers replace the default queuing. Single installs also carry the popup and its
	 * animation position.
	 */
	public interface OnStartInstallListener{
		public void onStartDownload(final ListAppBean temp,final PopupWindowImpl impl,
				AnimationPosParam animationParam);
		public void onStartDownloadList(ArrayList<ListAppBean> appBeanList);
	}
}
