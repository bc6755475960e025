/*
 * Page-change listener for the sub-catalog pager that cancels pending face loads on every
 * selection and keeps the activity's currentIndex in step with the selected page.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.support.v4.view.ViewPager;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.common.kinfoc.MapPath;
import com.drarivik.common.kinfoc.Path;

public final class SubcatalogPageListener implements ViewPager.OnPageChangeListener {

	final SubcatalogActivity activity;

	public SubcatalogPageListener(SubcatalogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public final void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public final void onPageSelected(int position) {
		FaceManager.getInstance().cancelAll();
		switch (position) {
		case 0:
			// The refresh and tab report run only when arriving from another tab, judged by
			// currentIndex before it is updated below.
			if (activity.currentIndex != 0) {
				activity.pagerAdapter.refreshFirstPage();
				/** KINFOC **/
				MapPath tmpPath = new MapPath();
				// The report path is a copy of the activity's path plus the tab title, so the
				// activity's own path is left unchanged.
				tmpPath.copyFrom(activity.mapPath);
				tmpPath.addPath(new Path(activity
						.getString(R.string.normal_title_1),
						264, 0));
				KInfocReporter.reportTabShow(tmpPath.encodeNames());
			}
			activity.currentIndex = position;
			break;
		default:
			activity.currentIndex = position;
			break;
		}

	}

}
