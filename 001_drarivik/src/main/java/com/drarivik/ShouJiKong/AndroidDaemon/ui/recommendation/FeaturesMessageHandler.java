/*
 * Runs a delayed chain of three messages through UiManager once an activity attaches. Step 10 is
 * posted after 10, step 12 after 300 more, and step 13 after 600 more; step 13 calls refresh() on
 * the activity. Step 10 continues only while MainTabActivity.mainTabVisible is set. It may open
 * screen 16 on a first run, when the "needlisttimes" pref is 0 and no reporter session has
 * started. attach must come first, because it sets the context and refresher that the later steps
 * read.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppPackageHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.common.kinfoc.KInfocReporter;

public final class FeaturesMessageHandler implements MessageCallback {

	private Context context;
	
	private Refreshable refresher;
	
	public final void attach(Activity activity) {
		this.context = activity;
		// The cast throws ClassCastException unless the activity implements Refreshable.
		this.refresher = (Refreshable)activity;
		
		onMessage();
	}
	
	private void onMessage() {
		Message originalMessage = Message.obtain();
		originalMessage.obj = 2;
		originalMessage.what = 10;
		UiManager.getInstance().sendMessageDelayed(originalMessage, 10, this);
	}
	
	@Override
	public final void handle(Message msg) {
		switch (msg.what) {
		case 10:
			// If the main tab is hidden, nothing schedules step 12, so refresh is not reached for
			// this attach.
			if (msg != null && MainTabActivity.mainTabVisible) {
				try {
					if (!KInfocReporter.isSessionStarted())
						if (0 == AppPrefs.getInt("needlisttimes"))// 首次请求列表
						{
							boolean onMobileNetwork = false;
							boolean bAppmall = AppPackageHelper.countUserApps(context) > 5;
							boolean bTencent = AppUpgradeManager2.getInstance().isHasApp("com.tencent.mobileqq");
							boolean bWechat = AppUpgradeManager2.getInstance().isHasApp(ScreenUtil.PACKAGE_NAME);
							// The screen is considered when more than 5 user apps is false, or
							// either of the two packages is missing.
							if ( (!bAppmall || !bTencent || !bWechat) )
							{
								if(NetworkUtil.isNetworkAvailable(context))
								{
									int currentNetWorkState = ConnectionChangedReceiver.getNetworkType(context);
									if(currentNetWorkState != 1 && currentNetWorkState != 2) {
										UiManager.getInstance().startActivity(16, 1, null, null, (Activity)context);
									} else {
										// 移动网络下不记录, 下次再检查
										onMobileNetwork = true;
									}
								}
							}
							// The flag is written after the screen opens, when none of the
							// conditions hold, or when there is no network. Only the
							// mobile-network case leaves it at 0, so the check repeats on a later
							// attach.
							if (!onMobileNetwork) {
								AppPrefs.putInt2("needlisttimes", 1);
							}
						}

				} catch (Exception e) {
					// ignored; the follow-up message is still sent in finally
				} finally {
					// Placed in finally so that step 12, and therefore refresh, is still scheduled
					// when the check above throws.
					Message message = Message.obtain();
					message.obj = 2;
					message.what = 12;
					UiManager.getInstance().sendMessageDelayed(message, 300,
							this);
				}
				Logger.debug("FeaturesWidget", "handleMessage!");
			}
			break;
		case 12:
			Message message = Message.obtain();
			message.obj = 2;
			message.what = 13;
			UiManager.getInstance().sendMessageDelayed(message, 600, this);
			break;
		case 13:
			if (null != refresher) {
				refresher.refresh();
			}
			break;
		default:
			break;
		}
	}
	
}
