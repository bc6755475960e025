/*
 * Feeds a ListView with search-history keywords held in an internal list that updateHistory
 * replaces wholesale before notifying the view. getView inflates the row layout, keeps its
 * children in a HistoryViewHolder tag, and fills each row with its keyword. In mode 5 each row
 * shows a delete icon wired to a HistoryDeleteListener, which edits stored history and calls
 * updateHistory back on this adapter.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;

import java.util.ArrayList;
import java.util.List;

// 搜索历史 ListView 适配器
public class SearchHistoryAdapter extends BaseAdapter {

	private static final String TAG = SearchHistoryAdapter.class
			.getSimpleName();
	/**
	 * Read directly by HistoryDeleteListener to find the keyword of the tapped row.
	 */
	ArrayList<String> history = null;
	private Context context;
	/**
	 * Set only through updateHistory. 5 shows delete icons, and any other value hides the rank and
	 * delete views.
	 */
	private int mode;

	public SearchHistoryAdapter(Context context) {
		history = new ArrayList<String>();
		this.context = context;
	}

	/**
	 * A null list is ignored and keeps both the old keywords and the old mode. The entries are
	 * copied, so the caller's list can change later without affecting the rows.
	 */
	public final void updateHistory(List<String> keywords, int mode) {
		if (keywords != null) {
			this.mode = mode;
			history.clear();
			history.addAll(keywords);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		if ((null != history) && (history.size() > 0)) {
			return history.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return history.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		HistoryViewHolder holder;
		if (view == null) {
			// Shares the row_search_result layout with SearchResultAdapter, which is why a rank
			// view exists here too.
			view = View.inflate(context, R.layout.row_search_result, null);
			holder = new HistoryViewHolder();
			holder.dividerTop = view.findViewById(R.id.divider_top);
			holder.dividerBottom = view.findViewById(R.id.divider_bottom);
			holder.rankText = (TextView) view.findViewById(R.id.rank);
			holder.nameText = (TextView) view.findViewById(R.id.keyword);
			holder.deleteButton = (ImageView) view
					.findViewById(R.id.search_history_delete);
			view.setTag(holder);
		} else {
			holder = (HistoryViewHolder) view.getTag();
		}

		// Row 0 hides both dividers; every later row shows them.
		if (position == 0) {
			holder.dividerTop.setVisibility(View.GONE);
			holder.dividerBottom.setVisibility(View.GONE);
		} else {
			holder.dividerTop.setVisibility(View.VISIBLE);
			holder.dividerBottom.setVisibility(View.VISIBLE);
		}
		String name;
		if (mode == 5) {
			name = history.get(position);
			holder.deleteButton.setVisibility(View.VISIBLE);
			// A new listener on every bind captures the current position, so a recycled row
			// deletes the keyword it now shows.
			holder.deleteButton.setOnClickListener(new HistoryDeleteListener(
					this, position));
		} else {
			// Both branches show the same keyword; they differ only in which views are visible.
			name = history.get(position);
			holder.rankText.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
		}

		holder.nameText.setText(name);
		return view;
	}
}
