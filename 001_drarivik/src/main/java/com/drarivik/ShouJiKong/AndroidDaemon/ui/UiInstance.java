/*
 * Keeps one shared object that coordinates the app's screens: it holds a list of live activities,
 * with the most recently added or resumed one at the end. The first addView after a stop opens the
 * UI resources, which are the slide animations, the cache-cleanup thread, the download broadcast
 * receiver and the component download; exitApp closes them again. It starts screens by numeric
 * view id and passes parameters as intent extras. It also wraps messages and runnables for its
 * Handler by packing a type byte and a sequence number into what, and keeps the caller's what and
 * listener in a map until the message is handled. onResume and onStop track when the whole app
 * becomes active or idle, which drives usage reporting and the push service.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ThreadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.DownLoadAppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.FileCache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ComptDexLoad;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushService;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppOriginalImageActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.TopTenActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.ToptenBasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ShortCutManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.SubcatalogActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.feedback.FeedbackActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.push.PushListTemplateAct;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.push.PushWebViewTemplateAct;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.NeedListActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.RecommendationAppActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.setting.SettingActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicAppActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeHelperActivity;
import com.drarivik.appmall.AndroidDaemon.R;
import com.drarivik.common.kinfoc.KInfocHelper;
import com.drarivik.common.kinfoc.MapPath;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class UiInstance {

	/**
	 * Animation types: activeView picks EVASmooth for any direction other than -1, and EVANONE
	 * skips transitions.
	 */
	public static final int EVANONE = 0;
	public static final int EVASmooth = 1;
	/**
	 * These values sit in the top byte of the packed what value and select the branch in
	 * handleDetialMessage.
	 */
	private static final int MSG_WHAT_ID_CMD = 0;
	private static final int MSG_WHAT_ID_RUNNABLE = 1;
	private static final String TAG = "UiInstance";

	public interface OnHandlerListener {
		public void handleMessage(Message msg);
	}

	/**
	 * Sequence number stored in the low 16 bits of the packed what; it is reset to 0 when the
	 * short overflows, so it runs from 0 to 32767.
	 */
	private short handlerMsgSequenceId = 0;

	/**
	 * Created lazily by getInstance.
	 */
	private static UiInstance mInstance = null;;

	/**
	 * Ordered list of live activities; the last element is treated as the top screen by
	 * getTopActivity.
	 */
	private List<Activity> mActivityLst = null;;

	/**
	 * One-shot bitmap hand-off between screens; reading it clears it.
	 */
	private Bitmap mViewIntentBm = null;;

	/**
	 * Pending messages keyed by the packed what value; an entry is added when a message is sent
	 * and removed once the handler runs it.
	 */
	private ConcurrentHashMap<Integer, UiMessage> uiMsgLst = new ConcurrentHashMap<Integer, UiMessage>();

	private AppDaemonService mainService = null;

	/**
	 * Starts true so that the first open() loads the resources; close() sets it back so the next
	 * addView loads them again.
	 */
	private boolean isUiStop = true;
	
	/**
	 * True while no activity has been counted as active; onResume clears it and onStop sets it.
	 */
	private boolean mFirstTime = true;

	private Thread m_thread = null;

	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;

	public static UiInstance getInstance() {
		if (mInstance == null) {
			synchronized (UiInstance.class) {
				if (mInstance == null) {
					mInstance = new UiInstance();
				}
			}
		}
		return mInstance;
	}

	private UiInstance() {
		mActivityLst = new LinkedList<Activity>();
	}

	/**
	 * Initializes the cache on every open, but starts a new cleanup thread only if none exists or
	 * the previous one has finished.
	 */
	private void initUi() {

		// 初始化缓存系统
		Cache.initCache(DaemonApplication.mContext);
		// 开启一个线程，用按照策略删除一些缓存
		if (m_thread == null || !m_thread.isAlive()) {
			m_thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// 删除过期缓存
					FileCache.getFileCache().removeExpiredCache();
				}
			});
			m_thread.start();
		}
	}

	private DownloadAppReceiver downloadAppReceiver = null;

	/**
	 * Does its work only after a stop, so repeated addView calls do not reload animations or
	 * register the receiver again.
	 */
	private void open() {
		if (isUiStop) {
			slideLeftIn = AnimationUtils.loadAnimation(
					DaemonApplication.mContext, R.anim.slide_left_in);
			slideLeftOut = AnimationUtils.loadAnimation(
					DaemonApplication.mContext, R.anim.slide_left_out);
			slideRightIn = AnimationUtils.loadAnimation(
					DaemonApplication.mContext,
					R.anim.slide_right_in);
			slideRightOut = AnimationUtils.loadAnimation(
					DaemonApplication.mContext,
					R.anim.slide_right_out);

			initUi();

			// 注册断点下载广播
			initDownloadAppReceiver();

			// 匹配下载组件
			ComptDexLoad.getInstance().downloadCompt();
		}

		isUiStop = false;
	}
	
	/**
	 * Registers at most one receiver until unInitDownloadAppReceiver clears the field.
	 */
	private void initDownloadAppReceiver() {
		if (downloadAppReceiver == null) {
			IntentFilter intentf = new IntentFilter();
			intentf.addAction("download.app.DOWNLOAD_APP");
			downloadAppReceiver = new DownloadAppReceiver();
			DaemonApplication.mContext.registerReceiver(
					downloadAppReceiver, intentf);
		}
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
	 * that case is logged instead of crashing.
	 */
	private void unInitDownloadAppReceiver() {
		try {
			if (downloadAppReceiver != null) {
				DaemonApplication.mContext
						.unregisterReceiver(downloadAppReceiver);
				downloadAppReceiver = null;
			}
		} catch (IllegalArgumentException e) {
			Log.error(TAG, e.getMessage());
		}
	}

	/**
	 * Marks the UI stopped first, so a later addView runs open() again, then releases downloads,
	 * faces and the thread pool, and turns mobile-network downloading off.
	 */
	private void close() {
		isUiStop = true;
		
		// 卸载断点下载广播
		unInitDownloadAppReceiver();
		// 清空表情图片
		FaceManager.getInstance().clear();

		// 停止下载
		AppLoader.getInstance().close();

		// 停止线程池
		ThreadManager.getInstance().close();
		
		DownLoadAppManager.getInstance().setDownloadOnMobile(false);
	}

	/**
	 * A direction of -1 means no transition; the request code -1 makes startAnimation use
	 * startActivity instead of startActivityForResult.
	 */
	public void activeView(int id, int animationDirection, Object param,
			MapPath mapPath, Activity curActivity) {
		int viewId = id;
		if (-1 != animationDirection) {
			startAnimation(EVASmooth, animationDirection, viewId, param,
					mapPath, curActivity, -1);
		} else {
			startAnimation(EVANONE, animationDirection, viewId, param, mapPath,
					curActivity, -1);
		}
	}

	public void activeViewForResult(int id, int animationDirection,
			Object param, MapPath mapPath, int requestCode, Activity curActivity) {
		int viewId = id;
		if (-1 != animationDirection) {
			startAnimation(EVASmooth, animationDirection, viewId, param,
					mapPath, curActivity, requestCode);
		} else {
			startAnimation(EVANONE, animationDirection, viewId, param, mapPath,
					curActivity, requestCode);
		}
	}

	/**
	 * Maps a numeric view id to its activity class; ids with no case, such as 4, give null.
	 */
	private Class<?> getViewClass(int viewId) {
		Class<?> c = null;
		switch (viewId) {
		case 1:
			c = AppDetailActivity.class;
			break;
		case 16:
			c = NeedListActivity.class;
			break;
		case 3:
			c = SubcatalogActivity.class;
			break;
		case 7:
			c = TopicAppActivity.class;
			break;
		case 2:
			c = SearchActivity.class;
			break;
		case 9:
			c = FeedbackActivity.class;
			break;
		case 10:
			c = SettingActivity.class;
			break;
		case 0:
			c = AboutActivity.class;
			break;
		case 15:
			c = AppOriginalImageActivity.class;
			break;
		case 17:
			c = AppUpgradeHelperActivity.class;
			break;
		case 18:
			c = MainTabActivity.class;
			break;
		case 21:
			c = ToptenBasicActivity.class;
			break;

		case 19:
			c = PushListTemplateAct.class;
			break;

		case 20:
			c = PushWebViewTemplateAct.class;
			break;
		case 22:
			c = TopTenActivity.class;
			break;
		default:
			break;
		}
		return c;
	}

	/**
	 * Returns the stored bitmap and clears the field, so a second call returns null until
	 * setViewIntentBm is called again.
	 */
	public Bitmap getViewIntentBm() {
		Bitmap ret = mViewIntentBm;
		mViewIntentBm = null;
		return ret;
	}

	public void setViewIntentBm(Bitmap bm) {
		mViewIntentBm = bm;
	}

	/**
	 * Finishes the current screen; with EVASmooth it plays the right-slide transition.
	 */
	public void backToPreView(int animType, Activity curActivity) {
		if (curActivity != null) {
			curActivity.finish();
			if (EVASmooth == animType) {
				curActivity.overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		}
	}

	public void sendMessageToHandler(Message msg, OnHandlerListener l) {
		sendMessageDelayedToHandler(msg, false, 0, l);
	}

	public void sendMessageDelayedToHandler(Message msg, long delayMillis,
			OnHandlerListener l) {
		sendMessageDelayedToHandler(msg, false, delayMillis, l);
	}

	/**
	 * Packs the type into the top byte and the sequence into the low 16 bits. For example, a
	 * command sent at sequence 5 gets what 5, and a runnable (what 1) at sequence 5 gets
	 * 0x01000005. It is synchronized so that the sequence increment and the map insert stay
	 * paired.
	 */
	private synchronized void sendMessageDelayedToHandler(Message msg,
			boolean isRuuable, long delayMillis, OnHandlerListener l) {
		int newWhat = 0;
		if (isRuuable) {
			newWhat |= (msg.what << 24) & 0xFF000000;
		} else {
			newWhat |= (MSG_WHAT_ID_CMD << 24) & 0xFF000000;
		}
		newWhat |= (handlerMsgSequenceId & 0xFFFF);

		handlerMsgSequenceId++;
		// A short increment past 32767 becomes negative, so it is reset to 0 to keep keys
		// non-negative.
		if (handlerMsgSequenceId < 0) {
			handlerMsgSequenceId = 0;
		}

		// The caller's what is kept in UiMessage and restored before the listener sees the
		// message.
		int what = msg.what;
		msg.what = newWhat;

		UiMessage uiMsg = new UiMessage(what, msg, l);
		uiMsgLst.put(newWhat, uiMsg);
		handler.sendMessageDelayed(msg, delayMillis);
	}

	/**
	 * Runnables travel in msg.obj with no listener; the handler runs them directly.
	 */
	public void postRunnableToHandler(Runnable r) {
		Message msg = new Message();
		msg.what = MSG_WHAT_ID_RUNNABLE;
		msg.obj = r;

		sendMessageDelayedToHandler(msg, true, 0, null);
	}

	public void postRunnableDelayedToHandler(Runnable r, long delayMillis) {
		Message msg = new Message();
		msg.what = MSG_WHAT_ID_RUNNABLE;
		msg.obj = r;

		sendMessageDelayedToHandler(msg, true, delayMillis, null);
	}

	/**
	 * Reads the top byte: for commands it puts back the caller's original what before calling the
	 * listener; for runnables it runs msg.obj. Other type values are ignored.
	 */
	public void handleDetialMessage(Message msg) {
		int what = (msg.what >> 24) & 0xFF;
		switch (what) {
		case MSG_WHAT_ID_CMD: {
			UiMessage uiMessage = uiMsgLst.get(msg.what);
			if (uiMessage != null) {
				msg.what = uiMessage.what;

				if (uiMessage.listener != null)
					uiMessage.listener.handleMessage(msg);
			}
		}
			break;

		case MSG_WHAT_ID_RUNNABLE: {
			Runnable r = (Runnable) msg.obj;
			r.run();
		}
			break;
		}
	}

	/**
	 * Handles only messages whose packed what is still in the map. After dispatch it restores the
	 * packed what, because the listener saw the original value, so the map entry can be removed;
	 * it then drops any other queued message with the same what.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (uiMsgLst.containsKey(msg.what)) {
				int newWhat = msg.what;
				handleDetialMessage(msg);
				msg.what = newWhat;

				uiMsgLst.remove(msg.what);
			} else {
				Log.debug(TAG, "Ui_______________________1"
						+ "handleDetialMessage not exist!!!");
			}

			removeMessages(msg.what);
		}
	};

	public Activity getTopActivity() {
		return mActivityLst != null && mActivityLst.size() > 0 ? mActivityLst
				.get(mActivityLst.size() - 1) : null;
	}

	/**
	 * Shared by every activity that binds in addView; it keeps the service reference taken from
	 * the local binder.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established; keep a reference to the local service.
			if (service != null && service instanceof AppDaemonService.LocalBinder) {
				mainService = ((AppDaemonService.LocalBinder) service).getService();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
		}
	};

	// 如果是同一个view，则放到最后;如果是新view则加到最后
	public void addView(Activity view) {
		// Opens the UI resources before tracking the activity. A new activity is appended; one
		// already listed is moved to the end. Each call also binds the activity to the daemon
		// service.
		if (view != null) {
			open();
			if (!mActivityLst.contains(view)) {
				mActivityLst.add(view);
			} else {
				mActivityLst.remove(view);
				mActivityLst.add(view);
			}

			// 绑定后台服务
			Intent intent = new Intent(view, AppDaemonService.class);
			view.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Unbinds only activities that were tracked. When at most one activity remains and it is the
	 * activity that called exitApp, that activity is finished as well.
	 */
	public void delView(Activity view) {
		if (view != null) {
			if (mActivityLst.contains(view)) {
				mActivityLst.remove(view);
				view.unbindService(mConnection);
			}
			if (mActivityLst.size() <= 1) {
				if (exitActivity != null) {
					if (mActivityLst.contains(exitActivity)) {
						exitActivity.finish();
						exitActivity = null;
					}
				}
			}
		}
	}

	private void stopUi() {
		close();
	}

	/**
	 * Set by exitApp so that delView can finish it once the other screens are gone.
	 */
	private Activity exitActivity = null;

	/**
	 * Finishes every other tracked activity, optionally stops the daemon service, then closes the
	 * UI resources; the calling activity itself is finished later in delView.
	 */
	public void exitApp(Activity curActivity, boolean isStopService) {
		if (curActivity != null) {
			exitActivity = curActivity;

			for (Activity view : mActivityLst) {
				if (view != curActivity) {
					view.finish();
				}
			}
			if (isStopService) {
				Intent intent = new Intent(curActivity, AppDaemonService.class);
				curActivity.stopService(intent);
			}
			stopUi();
		}
	}

	/**
	 * Direction 0 uses the left-slide animations and any other value uses the right-slide ones.
	 * The animations are loaded in open(), so this relies on addView having run.
	 */
	public void startViewAnimation(int animType, int animationDirection,
			View view, boolean isin) {
		if (view != null) {
			if (EVASmooth == animType) {
				if (animationDirection == 0)
				{
					if (isin) {
						view.startAnimation(slideLeftIn);
					} else {
						view.startAnimation(slideLeftOut);
					}
				} else {
					if (isin) {
						view.startAnimation(slideRightIn);
					} else {
						view.startAnimation(slideRightOut);
					}
				}
			}
		}
	}

	/**
	 * Serializable is checked before Parcelable, so a parameter that is both is passed as
	 * "SerializableParam". The view id goes in as what in an "OnCreateData" message. If the launch
	 * throws, it is logged and the transition still runs. Direction 0 here plays the right-slide
	 * pair.
	 */
	private void startAnimation(int animType, int animationDirection,
			int viewId, Object param, MapPath mapPath, Activity preView,
			int requestCode) {
		if (preView != null) {
			Intent it = new Intent(preView, getViewClass(viewId));
			Message msg = new Message();
			msg.what = viewId;
			if (param != null) {
				if (param instanceof Serializable) {
					it.putExtra("SerializableParam", (Serializable) param);
				} else if (param instanceof Parcelable) {
					it.putExtra("ParcelableParam", (Parcelable) param);
				}
			}
			if (mapPath != null) {
				it.putExtra("MapPath", mapPath);
			}
			it.putExtra("OnCreateData", msg);
			try {
				if (-1 == requestCode) {
					preView.startActivity(it);
				} else {
					preView.startActivityForResult(it, requestCode);
				}
	            
	       } catch (Exception e) {
	           Log.printStackTrace(TAG, e);
	       } 
			if (EVASmooth == animType) {
				if (animationDirection == 0)
				{
					preView.overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_right_out);
				} else {
					preView.overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				}
			}
		}
	}

	/**
	 * Returns true when no tracked BasicActivity reports itself active, including when the list is
	 * empty.
	 */
	public boolean backToHome() {
		if (mActivityLst != null) {
			for (Activity activity : mActivityLst) {
				if (activity instanceof BasicActivity) {
					BasicActivity basicActivity = (BasicActivity) activity;
					if (basicActivity.isActive())
						return false;
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * The cast to BasicActivity depends on RecommendationAppActivity being a BasicActivity;
	 * otherwise it would throw ClassCastException.
	 */
	public boolean isRecommendActivityActived() {
		if (mActivityLst != null) {
			for (Activity activity : mActivityLst) {
				if (activity instanceof RecommendationAppActivity) {
					BasicActivity basicActivity = (BasicActivity) activity;
					if (basicActivity.isActive())
						return true;
				}
			}
			return false;
		}
		return false;
	}

	public void onResume(Activity view) {
		// Runs once each time the app goes from idle to active: it records the start time, reports
		// the open and active events, and starts push polling.
		if (mFirstTime && !backToHome()) {	
			KInfocHelper.setStartTime(System.currentTimeMillis());
			KInfocHelper.sendOpen();
			KInfocHelper.reportActive();
			mFirstTime = false;
			
			PushService.getInstance(
					DaemonApplication.mContext).start();
		}

		if (mActivityLst != null && mActivityLst.size() > 0) {
			// Moves the resumed activity to the end unless it is first or already last. For
			// example, [A,B,C] resuming B becomes [A,C,B], while resuming A leaves the list
			// unchanged.
			int index = mActivityLst.indexOf(view);
			if (index > 0 && index != mActivityLst.size() - 1) {
				if (mActivityLst.remove(view)) {
					mActivityLst.add(view);
				}
			}
		}
	}

	public void onStop() {
		// Counterpart of onResume: once no activity is active, it re-arms mFirstTime, reports
		// usage time, updates the shortcut and stops push polling unless push is flagged to keep
		// running.
		if (!mFirstTime && backToHome()) {
            mFirstTime = true;
            KInfocHelper.setIsFromPC(false);
            KInfocHelper.sendUsetime(System.currentTimeMillis());
            
            // 检测快捷方式是否需要更新
            ShortCutManager.getInstance().updateShortCutByNum();
            boolean isStart = PushService.getInstance(DaemonApplication.mContext)
            		.isStartPush();
            if (!isStart) {
            	// 停止轮询
            	PushService.getInstance(DaemonApplication.mContext).stop();
            }
        }
	}
	
	/**
	 * True only when the top tracked activity is an AppDetailActivity; it is false for an empty
	 * list because null fails instanceof.
	 */
	public boolean isDetailShow() {
		Activity topActivity = getTopActivity();
		if (topActivity instanceof AppDetailActivity) {
			return true;
		}
		return false;
	}

	/**
	 * 通知所有的界面配置发生了改变
	 */
	public void notifyConfigChange() {
		if (mActivityLst == null || mActivityLst.isEmpty()) {
			return;
		}

		// Only activities that implement ConfigChangeCallBack are notified; the others are
		// skipped.
		for (Activity ac : mActivityLst) {
			if (ac != null && ac instanceof ConfigChangeCallBack) {
				ConfigChangeCallBack cb = (ConfigChangeCallBack) ac;
				cb.onConfigChange();
			}
		}
	}

	/**
	 * Holds the caller's original what and listener for one pending message, keyed in uiMsgLst by
	 * its packed what.
	 */
	private class UiMessage {
		public int what;
		public Message message = null;
		public OnHandlerListener listener = null;

		public UiMessage(int w, Message msg, OnHandlerListener l) {
			what = w;
			message = msg;
			listener = l;
		}
	};
}
