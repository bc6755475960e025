/*
 * Supplies CatalogActivity's three catalog pages, one NormalCatalogFragment for each type 0, 1 and
 * 2. At construction it looks up each page's fragment in the FragmentManager by the tag that
 * makeFragmentTag builds from the pager id and position. It reuses a fragment the manager still
 * holds and creates a new one otherwise. In both cases the list index equals the page position and
 * catalog type.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.FragmentTabPagerAdapter;

import java.util.ArrayList;

/**
 * 分类界面3个子Tab的Adapter
 */
final class CatalogPagerAdapter extends FragmentTabPagerAdapter {

    /**
     * Package-visible because CatalogPageChangeListener fetches fragments by page index to refresh
     * them.
     */
    ArrayList<NormalCatalogFragment> fragments = new ArrayList<NormalCatalogFragment>();
    final CatalogActivity catalogActivity;

    public CatalogPagerAdapter(final CatalogActivity catalogActivity, FragmentManager fm) {
        super(fm);
        this.catalogActivity = catalogActivity;

        // The activity's viewPager must already be assigned, since its id is part of the tag.
        Fragment tabFragment = fm.findFragmentByTag(makeFragmentTag(catalogActivity.viewPager.getId(), 0));
        if (null != tabFragment) {
            fragments.add((NormalCatalogFragment) tabFragment);
        } else {
            fragments.add(createFragment(0));
        }
        
        tabFragment = fm.findFragmentByTag(makeFragmentTag(catalogActivity.viewPager.getId(), 1));
        if (null != tabFragment) {
            fragments.add((NormalCatalogFragment) tabFragment);
        } else {
            fragments.add(createFragment(1));
        }
        
        tabFragment = fm.findFragmentByTag(makeFragmentTag(catalogActivity.viewPager.getId(), 2));
        if (null != tabFragment) {
            fragments.add((NormalCatalogFragment) tabFragment);
        } else {
            fragments.add(createFragment(2));
        }
        Logger.info("CatalogActivity", "TopTenActivity getFragment init!");
    }

    @Override
    public final int getCount() {
        // Always 3, since only the constructor adds to the list.
        return fragments.size();
    }

    @Override
    public final Fragment getItem2(int position) {
        Logger.debug("CatalogActivity", position + " getItem()");
        // Returns the fragment found or built in the constructor for that position.
        return fragments.get(position);
    }
    
    /*** 创建NormalCatalogFragment ***/
    private static NormalCatalogFragment createFragment (final int catalogType) {
        NormalCatalogFragment mNormalCatalogFragment = new NormalCatalogFragment();
        // The type set here equals the page position the constructor passes.
        mNormalCatalogFragment.setType(catalogType);
        Logger.debug("CatalogActivity", catalogType + " getInstance()----" + mNormalCatalogFragment.toString());
        return mNormalCatalogFragment;
    }
}
