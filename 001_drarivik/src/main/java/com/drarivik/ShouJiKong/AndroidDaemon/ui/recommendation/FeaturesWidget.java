/*
 * Decides, shortly after startup, whether to open a one-time list screen, then tells the hosting
 * activity to remove its view. init posts a message to this class through the UiInstance handler.
 * handleMessage runs the check and then chains two more delayed messages, so the listener hears
 * about 900 ms after the check. A stored needlisttimes value of 1 stops later checks. init must
 * run first, since it sets the context and listener.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppGetManager;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetWorkConnectUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UIutil;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppMarketSharePreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.common.kinfoc.KInfocHelper;

public class FeaturesWidget implements UiInstance.OnHandlerListener {
	private final static String TAG = "FeaturesWidget";
	private static final int NOTIFY_VIEW_CHANGE = 10;
	private static final int REMOVE_VIEW = 12;
	private static final int NOTIFY_UPDATE_APP = 13;
	private static final int NO_ANIMATION = 14;
	/**
	 * The hosting activity, cast in init; it stays null until init runs.
	 */
	private FeaturesWidgetListener listener;
	private Context mcontext;
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case NOTIFY_VIEW_CHANGE:{
			// When MainTabActivity.isShow is false the check is skipped, no REMOVE_VIEW is posted,
			// and the listener is never told to remove its view.
			if (null != msg && MainTabActivity.isShow) {
				doNext();
				Log.debug("FeaturesWidget","handleMessage!");
			}
			break;
		}
		case REMOVE_VIEW: {
			Message animationMsg = Message.obtain();
			animationMsg.obj = 2;
			animationMsg.what = NOTIFY_UPDATE_APP;
			// A second delay of 600 ms, on top of the 300 ms from the finally block, before
			// notifyRemoveView runs.
			UiInstance.getInstance().sendMessageDelayedToHandler(animationMsg,
			        600, this);
			break;
		}
		case NOTIFY_UPDATE_APP: {
			if (null != listener) {
				listener.notifyRemoveView();
			}
			break;
		}
		default:
			break;
		}
	}
	public void init(Activity mContext) {
		mcontext = mContext;
		// Throws ClassCastException unless the activity implements FeaturesWidgetListener.
		listener = ((FeaturesWidgetListener) mContext);
		Message msg = Message.obtain();
		msg.obj = 2;
		msg.what = NOTIFY_VIEW_CHANGE;
		UiInstance.getInstance().sendMessageDelayedToHandler(msg, 10, this);
	}
	private void doNext() {
		startNeedListActivity();
	}
	public interface FeaturesWidgetListener {
		public void notifyRemoveView();
	}
	private void startNeedListActivity() {
		try {
			if (!KInfocHelper.getIsFromPC()) {
				// Only a stored count of 0 runs the check, and each path that writes 1 stops it
				// from running again.
				int times = AppMarketSharePreferences.getInt("needlisttimes");
				if (times == 0) {
					// More than five local apps, with both QQ and WeChat installed, ends the check
					// for good without opening the screen.
					if (AppGetManager.getLocalAppSize(mcontext) > 5) {
						if (AppLoader.getInstance().isHasApp("com.tencent.mobileqq")
						        && AppLoader.getInstance().isHasApp(
						                UIutil.WEIXIN_PACKAGENAME)) {
							AppMarketSharePreferences.putInt("needlisttimes", 1);
							return;
						}
					}

					if (!NetWorkConnectUtil.isNetworkAvailable(mcontext)) {
						AppMarketSharePreferences.putInt("needlisttimes", 1);
						return;// no Net, don't show need list Activity
					}

					int state = ConnectionChangedReceiver
					        .getNetworkState(mcontext);
					if (state == 1 || state == 2) {
						// 不记录次数，下次再检查
						return;
					} else {
						// Opens view 16 and only then records it as shown.
						UiInstance.getInstance().activeView(
						        16, 1, null, null,
						        (Activity) mcontext);
						AppMarketSharePreferences.putInt("needlisttimes", 1);
					}

			}
		}

		}catch (Exception e) {
		// 移除消息由 finally 发送
	}finally {
		// Runs on every path, including the early returns and any caught exception, so removal
		// always follows once the check starts.
		Message msg = Message.obtain();
		msg.obj = 2;
		msg.what = REMOVE_VIEW;
		UiInstance.getInstance().sendMessageDelayedToHandler(msg, 300, this);
	}
	}
}
