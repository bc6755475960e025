/*
 * Hosts the catalog tab screen: a title bar and a three-page ViewPager whose pages are picked by
 * three tab buttons. onCreate reads the page id from the intent, starts a MapPath with this tab's
 * path, wires the title bar and tab buttons, and installs CatalogPagerAdapter and
 * CatalogPageChangeListener. The listener restyles the tabs and refreshes fragments when the page
 * changes. onResume refreshes the pager and reports tab-show events for the tab and the visible
 * page; onPause cancels pending FaceManager work and stops the title tip rotation. Several fields
 * are package-visible because the pager adapter and page listener read them directly.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomTitileLayout;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.common.kinfoc.MapPath;
import com.drarivik.common.kinfoc.Path;

public class CatalogActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Read by CatalogPagerAdapter's constructor for its id, so it must be assigned before that
     * adapter is created.
     */
    ViewPager viewPager;
    CatalogPagerAdapter pagerAdapter;

    /**
     * Suffix 0 is the game tab (page 0), 1 the app tab (page 1), and 2 the more tab (page 2);
     * CatalogPageChangeListener restyles these views and texts.
     */
    View tabView1;
    View tabView0;
    View tabView2;
    TextView tabText1;
    TextView tabText0;
    TextView tabText2;

    CustomTitileLayout titleLayout;
    /**
     * Set to true on each tab tap here and on each page selection in CatalogPageChangeListener.
     */
    public static Boolean tabSwitched = true;

    /**
     * When true, the next onResume reports the tab name with an "(empty)" suffix once and then
     * resets it to false.
     */
    private static boolean showEmptyHint = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_tip_layout:
                // The path value is updated before screen code 2 is opened, so that screen
                // receives the changed path.
                mapPath.setCurrentPathValue(3);
                UiManager.getInstance().startActivity(2, 1, null, mapPath, getParent());
                break;

            case R.id.game_tab:// 点击了游戏icon
                tabSwitched = true;
                viewPager.setCurrentItem(0);
                break;

            case R.id.app_tab:
                tabSwitched = true;
                viewPager.setCurrentItem(1);
                break;

            case R.id.more_tab:
                tabSwitched = true;
                viewPager.setCurrentItem(2);
                break;

            case R.id.tab_last_item:// 点击了最后一个占位的View
                Activity parent = getParent();
                // The instanceof test already rejects null; only a MainTabActivity host gets
                // showMenu(false), the counterpart of showMenu(true) in onMenuOpened.
                if (parent != null && parent instanceof MainTabActivity) {
                    ((MainTabActivity) parent).showMenu(false);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_catalog);
        final Intent intent = getIntent();
        if (intent != null) {
            // Defaults to -1 when the extra is missing, then passes through nextRequestCode.
            pageId = intent.getIntExtra("TAB_ViewID", -1);
            pageId = nextRequestCode(pageId);
        }
        mapPath = new MapPath();
        mapPath.addPath(new Path(getString(R.string.tab_catalog), 13, 0));

        /*** 标题区域罗辑 ***/
        titleLayout = (CustomTitileLayout) findViewById(R.id.custom_title_layout);
        titleLayout.initViews();
        // 设置副标题
        int size = getResources().getDimensionPixelSize(R.dimen.dimens_10dp);
        titleLayout.setSubtitleWithSize(getString(R.string.top_ten_sub_title), size);

        titleLayout.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleLayout.openDetail(mapPath, getParent());
            }
        });

        titleLayout.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigate(mapPath);
            }
        });

        int titleMargin = getResources().getDimensionPixelSize(R.dimen.dimens_5dp);
        titleLayout.setTitleMargin(titleMargin);
        /***
         * UI控件事件绑定
         */
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabView1 = findViewById(R.id.app_tab);
        tabView1.setOnClickListener(this);
        tabView0 = findViewById(R.id.game_tab);
        tabView0.setOnClickListener(this);
        tabView2 = findViewById(R.id.more_tab);
        tabView2.setOnClickListener(this);

        tabText1 = (TextView) findViewById(R.id.app_tab_text);
        tabText0 = (TextView) findViewById(R.id.game_tab_text);
        tabText2 = (TextView) findViewById(R.id.more_tab_text);
        // Created after viewPager is assigned, since the adapter constructor looks up saved
        // fragments by the pager's id.
        pagerAdapter = new CatalogPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both neighbours of any page alive, so all three catalog fragments
        // stay attached.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new CatalogPageChangeListener(this));
        Logger.info("CatalogActivity", "CatalogActivity onCreate()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info("CatalogActivity", "CatalogActivity onDestroy()");
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        Activity parent = getParent();
        if (parent != null && parent instanceof MainTabActivity) {
            ((MainTabActivity) parent).showMenu(true);
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels all pending FaceManager requests when the screen leaves the foreground.
        FaceManager.getInstance().cancelAll();
        if (titleLayout != null) {
            titleLayout.stopTipRotation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }

        // Report keys are "1_" plus the tab name for the tab itself, then "2_" plus tab name, "_"
        // and page title for the visible page.
        if (showEmptyHint) {
            KInfocReporter.reportTabShow("1_" + (getString(R.string.tab_catalog)) + "(empty)");
            showEmptyHint = false;
        } else {
            KInfocReporter.reportTabShow("1_" + getString(R.string.tab_catalog));
        }
        // Indices 0, 1 and 2 are the game, app and more pages; any other index reports nothing.
        int index = viewPager.getCurrentItem();
        switch (index) {
            case 0:
                KInfocReporter.reportTabShow("2_" + (getString(R.string.tab_catalog)) + "_"
                        + getString(R.string.catalog_game_title));
                break;

            case 1:
                KInfocReporter.reportTabShow("2_" + (getString(R.string.tab_catalog)) + "_"
                        + getString(R.string.catalog_app_title));
                break;

            case 2:
                KInfocReporter.reportTabShow("2_" + (getString(R.string.tab_catalog)) + "_"
                        + getString(R.string.catalog_more_title));
                break;

            default:
                break;
        }

        if (titleLayout != null) {
            // Restarts the tip rotation that onPause stopped.
            titleLayout.startTipRotation(CatalogActivity.this);
        }
        Logger.info("CatalogActivity", "CatalogActivity onResume()");
    }

}
