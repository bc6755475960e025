/*
 * Pager adapter for the sub-catalog screen that holds a single SubCatalogFragment at position 0,
 * reusing the instance the FragmentManager already has under the pager's tag after recreation, or
 * asking the activity for a new one. Titles and the page count come from the activity's static
 * titles array.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.FragmentTabPagerAdapter;

import java.util.ArrayList;

final class SubCatalogPagerAdapter extends FragmentTabPagerAdapter {

	final SubcatalogActivity activity;
	private ArrayList<SubCatalogFragment> fragments = new ArrayList<SubCatalogFragment>();

	public SubCatalogPagerAdapter(final SubcatalogActivity activity,
			FragmentManager fm) {
		super(fm);
		this.activity = activity;
		Fragment fragment = fm.findFragmentByTag(makeFragmentTag(
				activity.viewPager.getId(), 0));

		if (fragment != null) {
			fragments.add((SubCatalogFragment) fragment);
		} else {
			fragments.add(activity.createListFragment());
		}

	}

	private Fragment getFragment(int position) {
		return fragments.get(position);

	}

	@Override
	public Fragment getItem2(int position) {
		SubCatalogFragment fragment = (SubCatalogFragment) getFragment(position);
		if (fragment == null) {
			return null;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return SubcatalogActivity.titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps the index within the titles array for any non-negative position.
		return SubcatalogActivity.titles[position
				% SubcatalogActivity.titles.length].toUpperCase();
	}

	/**
	 * Lets the page listener reload the first tab; refreshIfReady does nothing until that
	 * fragment's views exist.
	 */
	public void refreshFirstPage() {
		SubCatalogFragment fragment = (SubCatalogFragment) getFragment(0);
		if (fragment != null) {
			fragment.refreshIfReady();
		}
	}
}
