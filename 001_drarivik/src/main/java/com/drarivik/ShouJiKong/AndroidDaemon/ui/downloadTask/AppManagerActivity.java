/*
 * Hosts three swipeable pages in a ViewPager, upgrades at position 0, downloads at 1 and uninstall
 * at 2, switched by the tab buttons and by title-bar taps. Static fields carry requests between
 * instances: setTabMode turns a mode into pendingTab, and pendingTab, pendingReset and
 * switchToDownloadDone are read and cleared in onResume, which then reports a tab-show event and
 * cancels notifications for the page shown. onCreate builds viewPager and pagerAdapter, so
 * onResume and onClick depend on it having run. This activity registers with IgnoredAppFilter to
 * drive the download badge through onCountChanged, and onDestroy calls IgnoredAppFilter.clear().
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionChoiceListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionPopupWindow;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomTitileLayout;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.FragmentTabPagerAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.AppUninstallFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.CountListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.IgnoredAppFilter;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.common.kinfoc.MapPath;
import com.drarivik.common.kinfoc.Path;

import java.util.ArrayList;

public class AppManagerActivity extends BasicActivity implements View.OnClickListener, CountListener {
	/**
	 * Static and shared by every instance; each onCreate overwrites all three slots, and the slot
	 * order matches the page positions.
	 */
	final static String[] tabTitles = new String[3];
	public static Boolean isVisibleFlag = false;
	final static String TAG = AppManagerActivity.class.getSimpleName();
	/**
	 * Written at the end of onResume from the pager's page and read by applyTabSettings.
	 */
	public static int currentTab = 0;
	
	/**
	 * Starts at 2; setTabMode changes it and getTabMode reports it unless a KInfocReporter session
	 * has started.
	 */
	private static int tabMode = 2;
	/**
	 * Example: mode 1 or 10 gives pendingTab 1, which makes the next onResume show page 0; mode 4,
	 * 5 or 11 gives pendingTab 2, page 1; any other mode gives 0 and leaves the page alone.
	 */
	public static void setTabMode(int mode) {
		tabMode = mode;
		if (tabMode == 1
			|| tabMode == 10) {
			pendingTab = 1;
		} else if (tabMode == 4
			|| tabMode == 5
			|| tabMode == 11) {
			pendingTab = 2;
		} else {
		    pendingTab = 0;
		}
	}
	
	/**
	 * Used as the first argument of reportOneKeyUpdate in onResume, so a started session always
	 * reports 3 rather than the stored mode.
	 */
	public static int getTabMode() {
	    if (KInfocReporter.isSessionStarted()) {
	        return 3;
	    }
        
        return tabMode;
    }
	
	/**
	 * Returns quietly if called before onCreate has built the adapter; otherwise reloads the
	 * page-2 list only when that fragment exists and really is an AppUninstallFragment.
	 */
	final void refreshUninstallTab() {
	    if (pagerAdapter == null) {
	        return;
	    }
	    Fragment f = pagerAdapter.getFragment(2);
	    if (f != null && f instanceof AppUninstallFragment) {
	        ((AppUninstallFragment)f).loadApps();
	    }
	}
	
	/**
	 * When set, the next onResume moves to page 0 and clears it; this happens after the tab-show
	 * report, so the report names the page shown before the reset.
	 */
	public static boolean pendingReset = false;
	// Set by the home list's downloads-done record; onResume then shows the download page once.
	public static boolean switchToDownloadDone = false;
	// onResume 时据此切换页面
	public static int pendingTab = 0;
    
	CustomTitileLayout titleLayout;
	
	TextView tabAppsText;
	TextView tabUpdateText;
	TextView tabUninstallText;
	private View tabAppsButton;
	private View tabUpdateButton;
	private View tabUninstallButton;
	private TextView badgeView;
	
	TextView tabUpdateCount;
	TextView tabUninstallCount;
	TextView tabAnchor;
	// The line under each tab title; TabPageChangeListener shows the selected tab's only.
	View upgradeContent;
	View downloadContent;
	View uninstallContent;
	View contentRoot;
	AppManagerPagerAdapter pagerAdapter = null;
	ViewPager viewPager = null;
	/**
	 * Built on the first tap of the uninstall tab while page 2 is already showing, then kept and
	 * reused.
	 */
	ActionPopupWindow popupMenu = null;
	/**
	 * Visible only after the uninstall tab has switched to page 2; the other tab taps hide it, and
	 * its image is swapped to the pressed icon while the sort popup is open.
	 */
	ImageView arrowView = null;
	/**
	 * Holds the result of the upgrade query run in each onResume; it is only checked for null
	 * before reporting.
	 */
	Object upgradeQuery = null;
	 
	@Override
	public final void onCountChanged(int count) {
	    if (badgeView != null) {
	        if (count <=0) {
	            badgeView.setVisibility(View.INVISIBLE);
	        } else {
	            badgeView.setText(count+"");
	            badgeView.setVisibility(View.VISIBLE);
	        }
	    }
	}
	
	@Override
	public void onClick(View view) {
	    switch(view.getId()) {
		case R.id.title_right_button:
			// The path value is set before the activity start so the started screen receives the
			// updated mapPath.
			mapPath.setCurrentPathValue(3);
			UiManager.getInstance().startActivity(2, 1, null, mapPath, getParent());
			break;
		case R.id.home_title_clicker:
			arrowView.setVisibility(View.GONE);
			viewPager.setCurrentItem(0);
			break;
		case R.id.app_left_tab:
			arrowView.setVisibility(View.GONE);
			viewPager.setCurrentItem(1);
			break;
		// A tap while another page shows only reloads the uninstall list and switches to page 2; a
		// tap while page 2 already shows opens the sort popup instead.
		case R.id.right_tab: {
			if (viewPager.getCurrentItem() != 2) {//当前不是也有才需要这么干
				//加载已安装列表
				refreshUninstallTab();
				viewPager.setCurrentItem(2);
				arrowView.setVisibility(View.VISIBLE);
				break;
			}
			if (popupMenu == null){
				popupMenu = new ActionPopupWindow(this);
				ActionChoiceListener listener = new ActionChoiceListener() {

					@Override
					public final void onChoice(int choice) {

						// The fragment is looked up by the tag built from the pager id and
						// position 2 on every choice, so the instance found is whichever one the
						// fragment manager holds now. If none is found, the popup stays open and
						// the arrow keeps its pressed image.
						Fragment f = getSupportFragmentManager().findFragmentByTag(FragmentTabPagerAdapter.makeFragmentTag(viewPager.getId(), 2));
						if (f != null) {
							AppUninstallFragment f2 = (AppUninstallFragment) f;
							switch(choice) {
							case 1:
								f2.setSortMode(1);
								break;
							case 2:
								f2.setSortMode(2);

								break;
							default:
								break;
							}
							popupMenu.hide();
							arrowView.setImageResource(R.drawable.home_silder_icon_n);
						}
					}
				};
				popupMenu.setListener(listener);
			}
			arrowView.setImageResource(R.drawable.home_silder_icon_p);
			// The popup's vertical position is the anchor's bottom edge in screen coordinates; it
			// is shown against the parent's tabhost, so this relies on getParent() being non-null.
			Rect r = new Rect();
			tabAnchor.getGlobalVisibleRect(r);
			View root = getParent().findViewById(android.R.id.tabhost);
			// The horizontal offset is the uninstall tab's width plus 4dp converted to pixels.
			int offsetX = tabUninstallButton.getWidth() + ScreenUtil.dipToPx(this, 4.0f);
			popupMenu.show(root, offsetX, r.bottom);

			break;
		}
		case R.id.title_menu_button: {
			Activity rootActivity = getParent();
			if (rootActivity != null && rootActivity instanceof MainTabActivity) {
				((MainTabActivity) rootActivity).showMenu(false);
			}
			break;
		}
        default:
            break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slider_tabs);
		Intent intent = getIntent();
		if (intent != null) {
			// With no extra the id is -1 before it goes through nextRequestCode.
			pageId = intent.getIntExtra("TAB_ViewID", -1);
			pageId = nextRequestCode(pageId);
		}
		mapPath = new MapPath();
		ArrayList<Path> paths = new ArrayList<Path>();
		paths.add(new Path(getString(R.string.path_app), 14, 5));	
		mapPath.setPaths(paths);

		contentRoot = findViewById(R.id.pager_container);
		// The listener stays registered and runs on every layout pass; after the first measurement
		// it only tests contentOffset.
		contentRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public final void onGlobalLayout() {
				// contentOffset is static and measured only while it is 0. The first layout that
				// sets it fixes it, and distanceToBottom, for every later instance.
				// distanceToBottom uses MainTabActivity.tabBarHeight as it is at that moment.
				if (contentOffset == 0) {
				    long start = System.currentTimeMillis();
					Rect r = new Rect();
					contentRoot.getGlobalVisibleRect(r);
					contentOffset = r.bottom;
					// Example: with tabBarHeight 1180 and a container bottom of 1080,
					// distanceToBottom is 100; if tabBarHeight is still 0 at that moment, the
					// result is -1080.
					distanceToBottom = MainTabActivity.tabBarHeight - contentOffset;
					 long end = System.currentTimeMillis();
				        Logger.debug(TAG, "++++++++time : " + (end -start));
				}
			}
		});
		
		tabAppsButton = findViewById(R.id.app_left_tab);
		tabUpdateButton = findViewById(R.id.home_title_clicker);
        tabUninstallButton = findViewById(R.id.right_tab);
        tabUpdateCount = (TextView)findViewById(R.id.updateCount);
        tabUninstallCount = (TextView)findViewById(R.id.uninstallCount);
        tabAnchor = (TextView)findViewById(R.id.right_anchor);
        badgeView = (TextView)findViewById(R.id.download_badge);
		
		tabAppsButton.setOnClickListener(this);
		tabUpdateButton.setOnClickListener(this);
		tabUninstallButton.setOnClickListener(this);
		tabUpdateText = (TextView)findViewById(R.id.updateTxt);
        tabAppsText = (TextView)findViewById(R.id.appCountTxt);
        tabUninstallText = (TextView)findViewById(R.id.uninstallTxt);
		upgradeContent = findViewById(R.id.update_tab_line);
		downloadContent = findViewById(R.id.download_tab_line);
		uninstallContent = findViewById(R.id.uninstall_tab_line);
		titleLayout = ((CustomTitileLayout)this.findViewById(R.id.titlelayout));
		titleLayout.initViews();
		int subtitleHeight = getResources().getDimensionPixelSize(R.dimen.titlebar_button_textsize);
		titleLayout.setSubtitleWithSize(getString(R.string.path_title_app), subtitleHeight);
		// These two listeners are set again just below with anonymous listeners.
		titleLayout.setTitleClickListener(this);
		titleLayout.setCenterClickListener(this);
		titleLayout.setRightClickListener(new View.OnClickListener(){

			@Override
			public final void onClick(View v) {
				titleLayout.openDetail(mapPath, getParent());	
			}
			
		});
		titleLayout.setTitleClickListener(new View.OnClickListener(){

			@Override
			public final void onClick(View v) {
				navigate(mapPath);	
			}			
		});
		// Forwards the tap to the current page's fragment, found by its pager tag; the instanceof
		// check skips a missing or different fragment, and page 2 does nothing.
		titleLayout.setCenterClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                // This local variable hides the static currentTab, which is not changed here.
                int currentTab = viewPager.getCurrentItem();
                switch (currentTab) {
                    case 0: 
                        FragmentManager manager = getSupportFragmentManager();
                        String tag = FragmentTabPagerAdapter.makeFragmentTag(viewPager.getId(), currentTab);
                        Fragment fragment = manager.findFragmentByTag(tag);
                        if(fragment != null && fragment instanceof AppUpgradeFragment) {
                            ((AppUpgradeFragment) fragment).onTitleClick();
                        }
                        break;
                    case 1:
                        manager = getSupportFragmentManager();
                        tag = FragmentTabPagerAdapter.makeFragmentTag(viewPager.getId(), currentTab);
                        fragment = manager.findFragmentByTag(tag);
                        if(fragment != null && fragment instanceof DownloadListFragment) {
                            ((DownloadListFragment) fragment).onTitleClick();
                        }
                        break;
                    case 2:
                        break;
                    default:
                        break;
                }
                
			}
		});
		int imageMargin = getResources().getDimensionPixelSize(R.dimen.update_title_image_margin);
		titleLayout.setTitleMargin(imageMargin);
		
		arrowView = (ImageView) this.findViewById(R.id.tab_arrow);
		viewPager = (ViewPager) this.findViewById(R.id.app_view_pager);

		// Two leading spaces and one trailing space pad each title.
		tabTitles[0] = "  " + getString(R.string.my_tab_title_update) + " ";
		tabTitles[1] = "  " + getString(R.string.my_tab_title_downloaded) + " ";
		tabTitles[2] = "  " + getString(R.string.top_tab_uninstall) + " ";

		pagerAdapter = new AppManagerPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// A limit of 2 keeps all three pages alive, so the tag lookups and refreshUninstallTab can
		// reach fragments that are off screen.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
		IgnoredAppFilter.setCountListener(this);
		Logger.debug(TAG, "TopTenActivity oncreate!");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		IgnoredAppFilter.clear();
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		Activity rootActivity = getParent();
		// The parent shows its own menu instead.
		if(rootActivity != null && rootActivity instanceof MainTabActivity){
			((MainTabActivity)rootActivity).showMenu(true);
		}

		return false;
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // Pending FaceManager requests are cancelled and the tip rotation stops, paired with
        // startTipRotation in onResume.
        FaceManager.getInstance().cancelAll();
        if (titleLayout != null) {
            titleLayout.stopTipRotation();
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		//Tab显示逻辑
		upgradeQuery = DbManager.getInstance().execute("AppDbAdapter.QUERY_ALL_UPGRADE_APP", null, SQLType.QUERY, "TABLE_NAME_MARKETAPPLIST");
		// pendingTab 1 selects page 0 and pendingTab 2 selects page 1; it is reset to 0
		// afterwards, so a later resume does not repeat the switch.
		if (pendingTab ==1) {
			viewPager.setCurrentItem(0);
		} else if (pendingTab ==2) {
			viewPager.setCurrentItem(1);
		}
		pendingTab = 0;
		
		KInfocReporter.reportTabShow("1_" + this.getString(R.string.path_app));
		// Reports the page as it stands after pendingTab but before pendingReset and
		// switchToDownloadDone move it. An empty page sends an extra event with the error suffix
		// before the plain one.
		switch(viewPager.getCurrentItem()) {
		case 0:
            if(upgradeQuery != null) {
                KInfocReporter.reportOneKeyUpdate(getTabMode(), 1);
            }
            // getInstance can be null when that fragment has not been created, and then the empty
            // check is skipped.
            if (AppUpgradeFragment.getInstance() != null && AppUpgradeFragment.getInstance().isAdapterEmpty()) {
                KInfocReporter.reportTabShow("2_" + this.getString(R.string.path_app)+ "_" + this.getString(R.string.top_tab_update) + "(" + this.getString(R.string.type_tab_update_id_error_other) + ")");
            }
            KInfocReporter.reportTabShow("2_" + this.getString(R.string.path_app)+ "_" + this.getString(R.string.top_tab_update));
            break;
		case 1:
		    if (DownloadListFragment.getInstance() != null && DownloadListFragment.getInstance().isEmpty()) {
                KInfocReporter.reportTabShow("2_" + this.getString(R.string.path_app)+ "_" + this.getString(R.string.top_tab_download) + "(" + this.getString(R.string.type_tab_update_id_error_other) + ")");
            }
			KInfocReporter.reportTabShow("2_" + this.getString(R.string.path_app)+ "_" + this.getString(R.string.top_tab_download));
			break;
		case 2:
		    if (AppUninstallFragment.getInstance() != null && AppUninstallFragment.getInstance().isEmpty()) {
                KInfocReporter.reportTabShow("2_" + this.getString(R.string.path_app)+ "_" + this.getString(R.string.top_tab_uninstall) + "(" + this.getString(R.string.type_tab_update_id_error_other) + ")");
            }
			KInfocReporter.reportTabShow("2_" + this.getString(R.string.path_app)+ "_" + this.getString(R.string.top_tab_uninstall));
			break;
		}
		// pendingReset runs first, so if both flags are set the download page wins.
		if(pendingReset) {
			viewPager.setCurrentItem(0);
			pendingReset = false;
		}
		// A tap on the downloads-done record lands on the download page, after any reset.
		if (switchToDownloadDone) {
			viewPager.setCurrentItem(1);
			switchToDownloadDone = false;
		}
		
		// Recorded after every switch so applyTabSettings cancels the notifications of the page
		// actually shown.
		currentTab = viewPager.getCurrentItem();
		applyTabSettings();
		
		if (titleLayout != null) {
            titleLayout.startTipRotation(this);
        }
	}
	
	///////////////////////////////////////////////////////////////////////////
	// 静态成员变量
	///////////////////////////////////////////////////////////////////////////
	public static int distanceToBottom;
	/**
	 * Zero means not yet measured; the layout listener in onCreate fills it once.
	 */
	public static int contentOffset;
	
	
	// 按当前tab清除相应的通知
	static void applyTabSettings() {
	    // Reads the static currentTab, so callers must update it first. Page 0 cancels
	    // notifications 21 and 22, page 1 cancels 252, and page 2 cancels none.
	    if (currentTab == 0) {
	        NotificationUtil.cancelNotification(21);
	        NotificationUtil.cancelNotification(22);
	    } else if (currentTab == 1) {
	        NotificationUtil.cancelNotification(252);
	    }
	}
}
