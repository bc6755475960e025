/*
 * Reacts to edits of the search box through onTextChanged only; the before and after callbacks do
 * nothing. Non-empty text shows the clear icon and suggestions. It then cancels any category-7
 * request for this page and sends a new one with the text as the q parameter. Empty text hides the
 * clear icon and, unless the activity is in mode 2, goes back or calls SearchActivity.debug
 * depending on stored history.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.RequestManager;

import java.util.HashMap;
import java.util.List;

/**
* 根据输入情况更新搜索记录或者搜索提示
*
*/
final class SearchTextWatcher implements TextWatcher {

	final SearchActivity activity;

	SearchTextWatcher(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable s) {

	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		if (s.length() > 0) {
			activity.clearIcon.setVisibility(View.VISIBLE);
			SearchActivity.showSuggestions(activity);
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put("q", s.toString());

			// Cancelling first leaves only the request for the latest text outstanding in category
			// 7.
			RequestManager.getInstance().cancelByCategoryAndId(activity.getPageId(),
					7);
			RequestManager.getInstance().requestWithParams(activity.getPageId(), activity,
					7, values);
		} else {
			activity.clearIcon.setVisibility(View.GONE);
			if (activity.currentMode != 2) {
				List<String> historyList = SearchActivity
					.loadHistory();
				// Only a non-null empty history goes back. A null list or any stored keywords take
				// the debug branch.
				if (historyList != null && historyList.size() == 0) {
					activity.handleBack();
				} else {
					SearchActivity.debug(activity);
				}
			}
		}
	}
}
