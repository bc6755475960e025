/*
 * Reacts to page changes in CatalogActivity's ViewPager. On each selection it cancels pending
 * FaceManager work, sets the static tabSwitched flag, and refreshes the selected
 * NormalCatalogFragment. It then restyles the three tabs so only the selected one has the selected
 * colour and header background, and reports a tab-show event for that page. It reads the
 * activity's package-visible fields directly, so onCreate must have assigned the tab views, texts
 * and pager adapter before any page is selected. Scroll callbacks are ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.support.v4.view.ViewPager;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.common.kinfoc.KInfocReporter;

final class CatalogPageChangeListener implements ViewPager.OnPageChangeListener {

    private final CatalogActivity activity;

    CatalogPageChangeListener(CatalogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public final void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public final void onPageSelected(int arg0) {
        // Runs before the refresh below, so it does not cancel requests that the refresh starts.
        FaceManager.getInstance().cancelAll();

        switch (arg0) {
            // The fragment index equals the page index because CatalogPagerAdapter adds the
            // fragments for types 0, 1 and 2 in that order, and that list holds only
            // NormalCatalogFragment.
            case 0:
                CatalogActivity.tabSwitched = true;
                ((NormalCatalogFragment) activity.pagerAdapter.fragments.get(0)).refresh();
                // Page 0 is the game tab: tabView0 and tabText0 get the selected styling, and the
                // other two get the normal colour and footer background.
                activity.tabText0.setTextColor(activity.getResources().getColor(R.color.tab_text_color_selected));
                activity.tabView1.setBackgroundResource(R.drawable.intercept_footer_bg);
                activity.tabView0.setBackgroundResource(R.drawable.intercept_header_bg);
                activity.tabText1.setTextColor(activity.getResources().getColor(R.color.tab_text_color_normal));
                activity.tabText2.setTextColor(activity.getResources().getColor(R.color.tab_text_color_normal));
                activity.tabView2.setBackgroundResource(R.drawable.intercept_footer_bg);
                // Same key format as CatalogActivity.onResume: "2_", tab name, "_" and page title.
                KInfocReporter.reportTabShow("2_" + (activity.getString(R.string.tab_catalog)) + "_"
                        + activity.getString(R.string.catalog_game_title));

                break;

            // Page 1 selects the app tab (tabView1 and tabText1).
            case 1:
                CatalogActivity.tabSwitched = true;
                ((NormalCatalogFragment) activity.pagerAdapter.fragments.get(1)).refresh();
                activity.tabText0.setTextColor(activity.getResources().getColor(R.color.tab_text_color_normal));
                activity.tabView1.setBackgroundResource(R.drawable.intercept_header_bg);
                activity.tabView0.setBackgroundResource(R.drawable.intercept_footer_bg);
                activity.tabText1.setTextColor(activity.getResources().getColor(R.color.tab_text_color_selected));
                activity.tabText2.setTextColor(activity.getResources().getColor(R.color.tab_text_color_normal));
                activity.tabView2.setBackgroundResource(R.drawable.intercept_footer_bg);
                KInfocReporter.reportTabShow("2_" + (activity.getString(R.string.tab_catalog)) + "_"
                        + activity.getString(R.string.catalog_app_title));
                break;
            // Page 2 selects the more tab (tabView2 and tabText2).
            case 2:
                CatalogActivity.tabSwitched = true;
                ((NormalCatalogFragment) activity.pagerAdapter.fragments.get(2)).refresh();
                activity.tabText0.setTextColor(activity.getResources().getColor(R.color.tab_text_color_normal));
                activity.tabView1.setBackgroundResource(R.drawable.intercept_footer_bg);
                activity.tabView0.setBackgroundResource(R.drawable.intercept_footer_bg);
                activity.tabText1.setTextColor(activity.getResources().getColor(R.color.tab_text_color_normal));
                activity.tabText2.setTextColor(activity.getResources().getColor(R.color.tab_text_color_selected));
                activity.tabView2.setBackgroundResource(R.drawable.intercept_header_bg);
                KInfocReporter.reportTabShow("2_" + (activity.getString(R.string.tab_catalog)) + "_"
                        + activity.getString(R.string.catalog_more_title));
                break;

            // Other indexes change nothing beyond the cancel above.
            default:
                break;
        }
    }

}
