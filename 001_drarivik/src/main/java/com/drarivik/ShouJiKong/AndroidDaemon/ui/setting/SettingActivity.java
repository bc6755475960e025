/*
 * Settings screen that ties slide switches and buttons to stored preferences, root access, update
 * checks and reporting. onCreate looks up the views, sets each switch's starting state and routes
 * clicks to onClick, where a switch and its surrounding layout share one case. Root requests come
 * back through onResult, which posts a message to UiManager so that handle updates the prefs and
 * the switch. Update scans register a SettingUpdateCallback that works on the updateDialog and
 * updateCallback fields. onDestroy unregisters that callback and reports the final switch states.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.IMicroService.root.RootAccess;
import com.drarivik.IMicroService.root.RootListener;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.UpgradeController;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.UpgradeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UpdateCheckPopup;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.UiStatusManager;
import com.drarivik.common.kinfoc.KInfocReporter;

public class SettingActivity extends BasicActivity implements View.OnClickListener,
		RootListener, MessageCallback {

	/**
	 * 通知栏Icon是否显示设置
	 */
	private SlideButton floatSwitch;
	/**
	 * 图标是否显示只有wifi设置
	 */
	private SlideButton autoCleanSwitch;
	/**
	 * 是否开启push消息
	 */
	private SlideButton notifySwitch;
	/**
	 * 是否打开root功能
	 */
	private SlideButton rootSwitch;
	/**
	 * 是否删除安装包
	 */
	private SlideButton lockSwitch;
	private TextView exitButton;
	private TextView checkButton;
	private TextView aboutButton;
	private TextView scanButton;

	private View supportLayout;
	private LinearLayout updateLayout;
	private LinearLayout cleanLayout;
	private LinearLayout notifyLayout;
	/**
	 * Package-visible so SettingTouchListener can set its pressed state.
	 */
	ImageButton backButton;

	/**
	 * Stops repeated taps from starting more checks. It is cleared only in onDestroy, so later
	 * taps on the same screen do nothing.
	 */
	private boolean checking = false;
	/**
	 * Created on demand by SettingUpdateCallback and also dismissed by SettingUpdateRunnable.
	 */
	UpdateCheckPopup updateDialog;
	/**
	 * Created on the first scan tap and nulled by unregisterCallback, so the next scan builds a
	 * fresh one.
	 */
	private UpgradeListener updateCallback = null;

	/**
	 * Synchronized so that the check and set of checking happen together. The check is marked as
	 * user-triggered before it starts.
	 */
	private synchronized void startCheck() {
		if (checking) {
			return;
		}
		checking = true;
		UiStatusManager.getInstance().setUserTriggered(true);
		UiStatusManager.getInstance().checkUpdate();
	}

	/**
	 * Called by SettingUpdateCallback when a scan ends and by onDestroy. The null check makes
	 * repeated calls harmless.
	 */
	final void unregisterCallback() {
		if (updateCallback != null) {
			UpgradeController.removeListener(updateCallback);
			updateCallback = null;
		}
	}

	/**
	 * Root result from RootAccess: 0 means granted and 1 means failed. Instead of touching views,
	 * it posts message -1 or -2 through UiManager so that handle applies the result. It reports
	 * root code 4 or 3. Other values are ignored.
	 */
	@Override
	public final void onResult(int result) {
		if (result == 0) {
			Message message = new Message();
			message.what = -1;
			UiManager.getInstance().sendMessage(message, this);
			KInfocReporter.reportSetting(255, 255, 255, 4);
		} else if (1 == result) {
			Message message = new Message();
			message.what = -2;
			UiManager.getInstance().sendMessage(message, this);
			KInfocReporter.reportSetting(255, 255, 255, 3);
		}
	}

	@Override
	public final void handle(Message message) {
		switch (message.what) {
		// On grant, the switch flips on only now, after the asynchronous request succeeds.
		case -1:
			AppPrefs.setRootGranted(true);
			ApkPathHelper.debugMode = true;
			rootSwitch.toggle();
			break;

		// On failure the switch is not toggled, so it stays off.
		case -2:
			AppPrefs.setRootGranted(false);
			ApkPathHelper.debugMode = false;
			showToast(R.string.root_err_failed);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
		case R.id.setting_header_text: {
			UiManager.getInstance().finishActivity(
					1, SettingActivity.this);
		}
			break;
		case R.id.setting_rpush:
		case R.id.setting_rpush_layout: {
			// Turning root off takes effect at once. Turning it on waits for onResult before
			// anything changes.
			if (AppPrefs.getBoolean("get_root")) {
				AppPrefs.putBoolean2("get_root",
						false);
				ApkPathHelper.debugMode = false;
				rootSwitch.toggle();
			} else {
				RootAccess.getInstance().requestRoot(
						SettingActivity.this, SettingActivity.this);
			}
		}
			break;
		case R.id.setting_clean:
		case R.id.setting_update_layout: {
			// The view is toggled before AppUpgradeManager2 changes its stored update-notice
			// setting.
			floatSwitch.toggle();
			AppUpgradeManager2.getInstance().setNotifyUpdateApp();
			break;
		}
		case R.id.setting_delfile:
		case R.id.setting_delfile_layout: {
			// Flips the delete-after-install preference, then mirrors it on the switch.
			if (AppPrefs.isDeleteApkAfterSetup()) {
				AppPrefs.setDeleteApkAfterSetup(false);
			} else {
				AppPrefs.setDeleteApkAfterSetup(true);
			}
			lockSwitch.toggle();
		}
			break;
		case R.id.check_update_button: {
			startCheck();
			KInfocReporter.reportSetting(1, 255, 255, 255);
			break;
		}
		case R.id.scan_update_button: {
			UpgradeController upController = UpgradeController.getInstance();

			// Starts only when the controller accepts kind 2, the same value
			// SettingUpdateCallback.getState returns. The listener is set before the request so it
			// receives every state change. The tap is reported even when nothing starts.
			if (upController.canStart(2)) {
				if (updateCallback == null) {
					updateCallback = new SettingUpdateCallback(this);
				}
				UpgradeController.setListener(updateCallback);
				upController.requestUpgradeInfo(updateCallback.getState());
			}

			KInfocReporter.reportSetting(3, 255, 255, 255);

			break;
		}
		case R.id.about_button: {
			UiManager.getInstance().startActivity(0,
					1, null, null, this);

			KInfocReporter.reportSetting(4, 255, 255, 255);

			break;
		}
		case R.id.setting_ad:
		case R.id.setting_clean_layout: {
			// The view flips before the stored image-display preference, keeping the two in step
			// as long as they started equal.
			autoCleanSwitch.toggle();
			AppPrefs.toggleImgDisplay();
			break;
		}
		case R.id.setting_notify:
		case R.id.setting_notify_layout: {
			notifySwitch.toggle();
			AppPrefs.setPushNotification(!AppPrefs.isPushNotification());
			break;
		}
		default:
			Logger.debug("SettingActivity", "default inclick ");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_content);
		exitButton = (TextView) findViewById(R.id.setting_header_text);
		exitButton.setText(R.string.setting_title);
		exitButton.setOnClickListener(this);
		// Lets a press on the title text show as a press on the back button.
		exitButton.setOnTouchListener(new SettingTouchListener(this));
		checkButton = (TextView) findViewById(R.id.check_update_button);
		checkButton.setOnClickListener(this);
		scanButton = (TextView) findViewById(R.id.scan_update_button);
		scanButton.setOnClickListener(this);
		aboutButton = (TextView) findViewById(R.id.about_button);
		aboutButton.setOnClickListener(this);
		supportLayout = findViewById(R.id.setting_root_layout);
		updateLayout = (LinearLayout) findViewById(R.id.setting_update_layout);
		updateLayout.setOnClickListener(this);
		cleanLayout = (LinearLayout) findViewById(R.id.setting_clean_layout);
		cleanLayout.setOnClickListener(this);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		// Without a su binary, the root row and its corner piece are hidden.
		if (!RootAccess.hasSuBinary()) {
			supportLayout.setVisibility(View.GONE);
			findViewById(R.id.setting_rpush_layout_corner).setVisibility(
					View.GONE);
		}
		// Each switch starts from the same store its click case later changes, so view and setting
		// agree on entry.
		autoCleanSwitch = (SlideButton) findViewById(R.id.setting_ad);
		autoCleanSwitch.setOnClickListener(this);
		autoCleanSwitch.setChecked(AppPrefs.isImgDisplay());
		floatSwitch = (SlideButton) findViewById(R.id.setting_clean);
		floatSwitch.setOnClickListener(this);
		floatSwitch.setChecked(AppUpgradeManager2.getInstance()
				.isNotifyUpdateApp());
		rootSwitch = (SlideButton) findViewById(R.id.setting_rpush);
		// The root switch reflects ApkPathHelper.debugMode, which the root click and handle cases
		// both update.
		rootSwitch.setChecked(ApkPathHelper.debugMode);
		rootSwitch.setOnClickListener(this);
		findViewById(R.id.setting_rpush_layout).setOnClickListener(this);
		lockSwitch = (SlideButton) findViewById(R.id.setting_delfile);
		lockSwitch.setOnClickListener(this);
		lockSwitch.setChecked(AppPrefs.isDeleteApkAfterSetup());
		findViewById(R.id.setting_delfile_layout).setOnClickListener(this);
		notifySwitch = (SlideButton) findViewById(R.id.setting_notify);
		notifyLayout = (LinearLayout) findViewById(R.id.setting_notify_layout);
		notifySwitch.setChecked(AppPrefs.isPushNotification());
		notifySwitch.setOnClickListener(this);
		notifyLayout.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the guard so a new instance of the screen can check again.
		checking = false;
		int getRootValue;
		// Root code for the report: 2 without su, 0 when debugMode is on, 1 otherwise.
		if (!RootAccess.hasSuBinary()) {
			getRootValue = 2;
		} else if (ApkPathHelper.debugMode) {
			getRootValue = 0;
		} else {
			getRootValue = 1;
		}

		unregisterCallback();

		// Reports action 255 with 0 for on and 1 for off for image display and the update notice.
		// For example, both settings on with root active sends 255, 0, 0, 0.
		KInfocReporter.reportSetting(
				255,
				AppPrefs.isImgDisplay() ? 0
						: 1,
				AppUpgradeManager2.getInstance().isNotifyUpdateApp() ? 0
						: 1, getRootValue);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		// Back closes the screen through UiManager, like the header and back button, and returns
		// true so the default back handling is skipped.
		case KeyEvent.KEYCODE_BACK:
			UiManager.getInstance().finishActivity(
					1, SettingActivity.this);
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
