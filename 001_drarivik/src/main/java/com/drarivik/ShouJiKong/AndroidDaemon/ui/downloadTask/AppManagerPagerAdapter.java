/*
 * Supplies the app manager ViewPager's three pages: upgrade, download list and uninstall, in that
 * order. The constructor builds the page list once, so getItem2 and the tab listener's getFragment
 * calls return the same fragment objects for the adapter's whole life. Page count and titles come
 * from the activity's static tabTitles array rather than from the list.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.FragmentTabPagerAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.AppUninstallFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeFragment;

import java.util.ArrayList;

class AppManagerPagerAdapter extends FragmentTabPagerAdapter
{
  final AppManagerActivity activity;
  private final String tag = AppManagerPagerAdapter.class.getSimpleName();
  private ArrayList<TabFragment> fragments = new ArrayList();

  public AppManagerPagerAdapter(AppManagerActivity paramAppManagerActivity, FragmentManager paramFragmentManager)
  {
    super(paramFragmentManager);
    this.activity = paramAppManagerActivity;
    // Reuse fragments restored by the manager, otherwise create fresh ones
    Fragment localFragment1 = paramFragmentManager.findFragmentByTag(makeFragmentTag(paramAppManagerActivity.viewPager.getId(), 0));
    if (localFragment1 != null)
      this.fragments.add((TabFragment)localFragment1);
    else
      this.fragments.add(new AppUpgradeFragment());
    Fragment localFragment2 = paramFragmentManager.findFragmentByTag(makeFragmentTag(paramAppManagerActivity.viewPager.getId(), 1));
    if (localFragment2 != null)
      this.fragments.add((TabFragment)localFragment2);
    else
      this.fragments.add(new DownloadListFragment());
    Fragment localFragment3 = paramFragmentManager.findFragmentByTag(makeFragmentTag(paramAppManagerActivity.viewPager.getId(), 2));
    if (localFragment3 != null)
      this.fragments.add((TabFragment)localFragment3);
    else
      this.fragments.add(new AppUninstallFragment());
    Logger.debug(this.tag, "TopTenActivity getFragment init!");
  }

  /**
   * Only indexes 0, 1 and 2 exist in the three-element list; any other index throws from
   * ArrayList.get.
   */
  final Fragment getFragment(int paramInt)
  {
    Logger.debug(this.tag, "TopTenActivity getFragment position:" + paramInt);
    return this.fragments.get(paramInt);
  }

  @Override
  public final Fragment getItem2(int paramInt)
  {
    return (TabFragment)getFragment(paramInt);
  }

  @Override
  public int getCount()
  {
    // The count follows tabTitles, not the fragment list, so both must keep the same length for
    // every page to resolve.
    return AppManagerActivity.tabTitles.length;
  }

  @Override
  public CharSequence getPageTitle(int paramInt)
  {
    // The modulo keeps any position inside tabTitles; with three titles, position 4 reads title 1.
    return AppManagerActivity.tabTitles[(paramInt % AppManagerActivity.tabTitles.length)].toUpperCase();
  }
}
