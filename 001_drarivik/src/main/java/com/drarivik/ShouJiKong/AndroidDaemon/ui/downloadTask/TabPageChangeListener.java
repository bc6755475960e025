/*
 * Keeps the app manager screen in step with the ViewPager's selected page. On each selection it
 * cancels pending FaceManager requests, highlights the chosen tab's label, and shows only that
 * tab's content container. It also sends tab-show reports and calls the page fragment's onResume
 * directly. It then stores the page index in the static AppManagerActivity.currentTab, which
 * DownloadListAdapter's progress listener reads, shows the arrow view only for tab 2, and applies
 * tab settings last.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.AppUninstallFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeFragment;
import com.drarivik.common.kinfoc.KInfocReporter;

public final class TabPageChangeListener
  implements ViewPager.OnPageChangeListener
{
  final AppManagerActivity activity;

  public TabPageChangeListener(AppManagerActivity paramAppManagerActivity)
  {
    this.activity = paramAppManagerActivity;
  }

  @Override
  public final void onPageScrollStateChanged(int paramInt)
  {
  }

  @Override
  public final void onPageScrolled(int paramInt1, float paramFloat, int paramInt2)
  {
  }

  @Override
  public final void onPageSelected(int paramInt)
  {
    // Runs first on every selection, including an index that no case below handles.
    FaceManager.getInstance().cancelAll();
    switch (paramInt)
    {
    case 0:
      this.activity.tabUpdateText.setTextColor(this.activity.getResources().getColor(R.color.manager_tab_text_selected));
      this.activity.tabAppsText.setTextColor(this.activity.getResources().getColor(R.color.manager_tab_text_normal));
      this.activity.tabUninstallText.setTextColor(this.activity.getResources().getColor(R.color.manager_tab_text_normal));
      this.activity.upgradeContent.setVisibility(View.VISIBLE);
      this.activity.downloadContent.setVisibility(View.GONE);
      this.activity.uninstallContent.setVisibility(View.GONE);
      // Report names are "2_", the page name, an underscore and the tab name; the empty-list
      // variant appends the suffix string in parentheses.
      KInfocReporter.reportTabShow("2_" + this.activity.getString(R.string.manager_page_name) + "_" + this.activity.getString(R.string.manager_tab_upgrade));
      // The pager adapter may not exist yet; when it does, the page fragment's onResume is called
      // directly on each selection.
      if (this.activity.pagerAdapter != null)
        this.activity.pagerAdapter.getFragment(0).onResume();
      // Sends a second report with a suffix only while the upgrade list is empty.
      if ((AppUpgradeFragment.getInstance() != null) && (AppUpgradeFragment.getInstance().isAdapterEmpty()))
        KInfocReporter.reportTabShow("2_" + this.activity.getString(R.string.manager_page_name) + "_" + this.activity.getString(R.string.manager_tab_upgrade) + "(" + this.activity.getString(R.string.report_empty_suffix) + ")");
      // The one-key update report is sent only when the activity holds an upgrade query, with the
      // current tab mode and 1.
      if (this.activity.upgradeQuery != null)
        KInfocReporter.reportOneKeyUpdate(AppManagerActivity.getTabMode(), 1);
      break;
    case 1:
      this.activity.tabUpdateText.setTextColor(this.activity.getResources().getColor(R.color.manager_tab_text_normal));
      this.activity.tabAppsText.setTextColor(this.activity.getResources().getColor(R.color.manager_tab_text_selected));
      this.activity.tabUninstallText.setTextColor(this.activity.getResources().getColor(R.color.manager_tab_text_normal));
      this.activity.upgradeContent.setVisibility(View.GONE);
      this.activity.downloadContent.setVisibility(View.VISIBLE);
      this.activity.uninstallContent.setVisibility(View.GONE);
      // Unlike tab 0, this tab sends its empty-list report before the plain report.
      if ((DownloadListFragment.getInstance() != null) && (DownloadListFragment.getInstance().isEmpty()))
        KInfocReporter.reportTabShow("2_" + this.activity.getString(R.string.manager_page_name) + "_" + this.activity.getString(R.string.manager_tab_download) + "(" + this.activity.getString(R.string.report_empty_suffix) + ")");
      KInfocReporter.reportTabShow("2_" + this.activity.getString(R.string.manager_page_name) + "_" + this.activity.getString(R.string.manager_tab_download));
      if (this.activity.pagerAdapter != null)
        this.activity.pagerAdapter.getFragment(1).onResume();
      break;
    case 2:
      // The uninstall tab is refreshed before its label and content change.
      this.activity.refreshUninstallTab();
      this.activity.tabUpdateText.setTextColor(this.activity.getResources().getColor(R.color.manager_tab_text_normal));
      this.activity.tabAppsText.setTextColor(this.activity.getResources().getColor(R.color.manager_tab_text_normal));
      this.activity.tabUninstallText.setTextColor(this.activity.getResources().getColor(R.color.manager_tab_text_selected));
      this.activity.upgradeContent.setVisibility(View.GONE);
      this.activity.downloadContent.setVisibility(View.GONE);
      this.activity.uninstallContent.setVisibility(View.VISIBLE);
      // The empty report also requires the uninstall fragment to be finished, so an empty list
      // that is still loading is not reported as empty.
      if ((AppUninstallFragment.getInstance() != null) && (AppUninstallFragment.getInstance().isEmpty()) && (AppUninstallFragment.getInstance().isFinished()))
        KInfocReporter.reportTabShow("2_" + this.activity.getString(R.string.manager_page_name) + "_" + this.activity.getString(R.string.manager_tab_uninstall) + "(" + this.activity.getString(R.string.report_empty_suffix) + ")");
      KInfocReporter.reportTabShow("2_" + this.activity.getString(R.string.manager_page_name) + "_" + this.activity.getString(R.string.manager_tab_uninstall));
      if (this.activity.pagerAdapter != null)
        this.activity.pagerAdapter.getFragment(2).onResume();
      break;
    default:
      break;
    }
    // Stored even for an unhandled index; DownloadListAdapter's progress listener skips its
    // redraws while this is 0.
    AppManagerActivity.currentTab = paramInt;
    if (paramInt == 2)
      this.activity.arrowView.setVisibility(View.VISIBLE);
    else
      this.activity.arrowView.setVisibility(View.GONE);
    // Runs last, once currentTab already holds the new index.
    AppManagerActivity.applyTabSettings();
  }
}
