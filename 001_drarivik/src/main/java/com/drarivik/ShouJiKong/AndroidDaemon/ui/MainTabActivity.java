/*
 * Hosts four tab activities inside one ActivityGroup. Each tab button calls switchTab, which
 * starts or reuses the tab's activity through the LocalActivityManager and swaps that activity's
 * decor view into the content frame. onCreate wires the buttons, adds a layout listener that
 * publishes the tab bar's position in a static field, and registers with UiManager. It then shows
 * tab 0 and handles the launching intent. Notification intents, whether at launch or through
 * onNewIntent, are routed by their "from" extra to a tab, an upgrade or a pushed screen.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParams;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.ImageAnimator;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.UpgradeController;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushNotificationManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailParam;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.AppActionCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.TopTenActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ActionCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.CatalogActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.AppManagerActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.FeaturesMessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.RecommendationAppActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.Refreshable;
import com.drarivik.common.kinfoc.MapPath;

import java.io.Serializable;

/**
 * The launcher (screen 18): a bar of four tabs at the bottom, each an activity that runs inside
 * this one, so that getParent() gives them this host. 0 recommendations, 1 top ten, 2 catalog,
 * 3 app manager. It also opens the screens that notifications point at and shows the main menu,
 * and runs the first-run need-list check (FeaturesMessageHandler).
 */
public class MainTabActivity extends ActivityGroup implements ActionCallback, AppActionCallback,
		BottomPopupListener, Refreshable {

	/**
	 * Screen y of the top of the tab bar, measured at each layout; lists scroll their rows above it.
	 */
	public static int tabBarHeight = 0;

	/**
	 * True while the launcher is in front.
	 */
	public static boolean mainTabVisible = false;

	/**
	 * TAB_CLASSES, TAB_VIEW_IDS and TAB_BUTTON_IDS are parallel arrays indexed by tab position.
	 * tabButtons is sized from TAB_CLASSES while onCreate loops over TAB_BUTTON_IDS, so all three
	 * arrays must keep the same length and order.
	 */
	private static final Class<?>[] TAB_CLASSES = { RecommendationAppActivity.class,
			TopTenActivity.class, CatalogActivity.class, AppManagerActivity.class };
	private static final int[] TAB_VIEW_IDS = { ViewID.ViewID_RecommendationApp,
			ViewID.ViewID_ToptenApp, ViewID.ViewID_CatalogApp, ViewID.ViewID_AppManager };
	private static final int[] TAB_BUTTON_IDS = { R.id.maintab_tab_recommendation,
			R.id.maintab_tab_topten, R.id.maintab_tab_catalog, R.id.maintab_tab_manager };

	private FrameLayout content;
	private View tabBar;
	private final View[] tabButtons = new View[TAB_CLASSES.length];
	private ImageView flyIcon;
	/**
	 * Created on the first showMenu call and reused afterwards.
	 */
	private BottomPopupWindow menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintab_layout);
		content = (FrameLayout) findViewById(R.id.maintab_content);
		flyIcon = (ImageView) findViewById(R.id.maintab_fly_icon);
		tabBar = findViewById(R.id.maintab_tab_bar);
		for (int i = 0; i < TAB_BUTTON_IDS.length; i++) {
			// Copied to a final local because the anonymous listener can only capture final
			// variables.
			final int index = i;
			tabButtons[i] = findViewById(TAB_BUTTON_IDS[i]);
			tabButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchTab(index);
				}
			});
		}
		// The listener is never removed, so it runs on every layout pass and keeps tabBarHeight
		// current after a resize. When the bar is fully hidden, getGlobalVisibleRect returns false
		// and the last value stays.
		tabBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				if (tabBar.getGlobalVisibleRect(r)) {
					tabBarHeight = r.top;
				}
			}
		});

		// Paired with unregisterActivity in onDestroy.
		UiManager.getInstance().registerActivity(this);

		// Tab 0 is shown first so that a tab is always visible. handleIntent runs after it and may
		// replace it; for example, a DownloadingNotification moves to tab 3.
		switchTab(0);
		handleIntent(getIntent());
		new FeaturesMessageHandler().attach(this);
	}

	/**
	 * The end of the first-run check: the open screens bring themselves up to date.
	 */
	@Override
	public final void refresh() {
		UiManager.getInstance().refreshActivities();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent() calls return it rather than the intent
		// that first started the launcher.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mainTabVisible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mainTabVisible = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UiManager.getInstance().unregisterActivity(this);
	}

	/**
	 * Brings tab index to the front, starting its activity the first time. Each tab gets its
	 * screen id in "TAB_ViewID".
	 */
	@Override
	public final void switchTab(int index) {
		if (index < 0 || index >= TAB_CLASSES.length) {
			return;
		}
		Intent intent = new Intent(this, TAB_CLASSES[index]);
		intent.putExtra("TAB_ViewID", TAB_VIEW_IDS[index]);
		// The id "tab" + index is the key in the LocalActivityManager. The first call creates the
		// activity, and later calls with the same id and a matching intent return its existing
		// window.
		Window window = getLocalActivityManager().startActivity("tab" + index, intent);
		View decor = window.getDecorView();
		// A view can have only one parent, so the decor is detached from any other parent before
		// addView, which would otherwise throw IllegalStateException. removeAllViews takes out the
		// previous tab's decor while its activity stays alive in the manager.
		if (decor.getParent() != content) {
			content.removeAllViews();
			if (decor.getParent() instanceof ViewGroup) {
				((ViewGroup) decor.getParent()).removeView(decor);
			}
			content.addView(decor, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
		for (int i = 0; i < tabButtons.length; i++) {
			tabButtons[i].setSelected(i == index);
		}
	}

	/**
	 * Flies the icon of an app whose download starts down to the manager tab.
	 */
	@Override
	public final void startAnimation(AnimationParams params) {
		// A new ImageAnimator is made for every start, and all of them draw into the same flyIcon
		// view.
		new ImageAnimator(flyIcon).play(params);
	}

	/**
	 * Shows the main menu; fromSystem is true when the menu key asked for it.
	 */
	public final void showMenu(boolean fromSystem) {
		if (menu == null) {
			menu = new BottomPopupWindow(this);
			// This activity is registered as the BottomPopupListener; its onOptionOne and
			// onOptionTwo below open feedback and settings.
			menu.setListener(this);
		}
		menu.show(fromSystem);
	}

	@Override
	public final void onOptionOne() {
		UiManager.getInstance().startActivity(ViewID.ViewID_Feedback, 1, null, null, this);
	}

	@Override
	public final void onOptionTwo() {
		UiManager.getInstance().startActivity(ViewID.ViewID_Settings, 1, null, null, this);
	}

	/**
	 * Notifications open the launcher with "from" naming their kind. Downloads and upgrades go to
	 * the manager tab on the page AppManagerActivity.setTabMode picks, the self-update starts the
	 * download, and pushes open the screen their template names.
	 */
	private void handleIntent(Intent intent) {
		// A null intent, or one without "from", is ignored, as is any "from" value not listed
		// below.
		String from = intent == null ? null : intent.getStringExtra("from");
		if (from == null) {
			return;
		}
		if ("selfUpdNotification".equals(from)) {
			UpgradeController.getInstance().startUpgrade(true);
		} else if ("UpgradeNotification".equals(from)) {
			showManager(1);
		} else if ("UpgradeNotificationApp".equals(from)) {
			showManager(10);
		} else if ("DownloadingNotification".equals(from)) {
			showManager(4);
		} else if ("PauseNotification".equals(from)) {
			showManager(5);
		} else if ("DownloadedNotification".equals(from)) {
			showManager(11);
		} else if ("PushNotification".equals(from)) {
			openPush(intent);
		}
	}

	private void showManager(int tabMode) {
		// The mode is stored statically before the switch, so it is already in place when tab 3
		// comes forward; for example, DownloadedNotification gives mode 11.
		AppManagerActivity.setTabMode(tabMode);
		switchTab(3);
	}

	private void openPush(Intent intent) {
		// -1 marks a missing id, and the notification is cancelled only when both the id and
		// createTime are present. A createTime that is not a decimal number makes Long.parseLong
		// throw NumberFormatException.
		int notificationId = intent.getIntExtra("notificationid", -1);
		String createTime = intent.getStringExtra("createTime");
		if (notificationId != -1 && createTime != null) {
			PushNotificationManager.getInstance().cancelPushRecordNotification(notificationId,
					Long.parseLong(createTime), intent.getIntExtra("action", -1));
		}

		Serializable everyChoice = intent.getSerializableExtra("everychoiceTemplate");
		Serializable webview = intent.getSerializableExtra("webviewTemplate");
		Serializable appDetail = intent.getSerializableExtra("appdetailTemplate");
		// Only the first template found is opened, in the order everychoice, webview, appdetail,
		// then a bare id. An intent with none of these opens nothing after the cancel.
		if (everyChoice != null) {
			UiManager.getInstance().startActivity(ViewID.ViewID_PushListTemplate, 1, everyChoice, new MapPath(), this);
		} else if (webview != null) {
			UiManager.getInstance().startActivity(ViewID.ViewID_PushWebViewTemplate, 1, webview, new MapPath(), this);
		} else if (appDetail != null) {
			UiManager.getInstance().startActivity(ViewID.ViewID_AppDetail, 1, appDetail, new MapPath(), this);
		} else if (intent.hasExtra("id")) {
			// The bare id becomes the detail page's position; hasExtra was already checked, so the
			// default of 0 is never used.
			AppDetailParam param = new AppDetailParam();
			param.setPosition(intent.getIntExtra("id", 0));
			param.setSelectedIndex(-2);
			param.setPageCount(50000);
			UiManager.getInstance().startActivity(ViewID.ViewID_AppDetail, 1, param, new MapPath(), this);
		}
	}
}
