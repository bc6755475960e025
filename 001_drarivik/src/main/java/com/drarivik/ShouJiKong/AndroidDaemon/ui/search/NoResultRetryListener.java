/*
 * Retries from the no-result layout only while the network is available. It clears the activity's
 * keyword and then chooses by currentMode: mode 1 runs the search again, and mode 2 reloads the
 * recommendations for historyPage.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtil;

/**
 * The refresh button of the no-result layout: retries like the load-failure view, a new search
 * (filters off) in the result mode and the hot list in mode 2.
 */
final class NoResultRetryListener implements View.OnClickListener {

	final SearchActivity activity;

	NoResultRetryListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// With no network the tap does nothing, and the keyword stays as it was.
		if (NetworkUtil.isNetworkAvailable(activity)) {
			activity.keyword = "";
			if (activity.currentMode == 1) {
				activity.search(false);
			}
			if (activity.currentMode == 2) {
				activity.requestRecommend(activity.historyPage);
			}
		}
	}
}
