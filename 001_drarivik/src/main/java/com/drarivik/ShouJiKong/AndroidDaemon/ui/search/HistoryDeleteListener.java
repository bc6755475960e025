/*
 * Deletes one keyword from stored search history when a row's delete icon is tapped, then redraws
 * the history list. The stored list is reloaded on every click, so storage, not the adapter's
 * copy, decides what is removed and saved.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.View;

import java.util.List;

final class HistoryDeleteListener implements View.OnClickListener {

	final SearchHistoryAdapter adapter;
	final int position;

	HistoryDeleteListener(SearchHistoryAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		// 需要删除的历史记录在ListView中的位置：position
		List<String> historyList = SearchActivity.loadHistory();
		int index = -1;
		int len = historyList.size();

		for (int i = 0; i < len; ++i) {
			// Matching is by string value against the keyword now shown at the captured row. Only
			// the first equal entry is removed, and index stays -1 if none matches.
			if (historyList.get(i).equals(adapter.history.get(position))) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			historyList.remove(index);
		}

		if (historyList.size() == 0) {
			SearchActivity.clearHistory();
		} else {
			SearchActivity.saveHistory(historyList);
		}

		// Mode 5 keeps the delete icons visible after the refresh.
		adapter.updateHistory(historyList, 5);
	}
}
