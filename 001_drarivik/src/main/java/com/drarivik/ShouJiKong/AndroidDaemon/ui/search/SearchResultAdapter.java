/*
 * Adapts a list of SearchResultItem entries to numbered suggestion rows. replaceItems swaps the
 * whole backing list and notifies the ListView. getView inflates the same row layout the history
 * adapter uses, keeps its views in a ResultViewHolder tag, and draws a rank badge beside each
 * name. The first three ranks get highlighted text on a red badge and the rest get gray. Items of
 * type 1 show their name in red.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The constructor assigns a fresh list again, so the field never holds null.
	 */
	private ArrayList<SearchResultItem> items = new ArrayList<SearchResultItem>();

	public SearchResultAdapter(Context context) {
		items = new ArrayList<SearchResultItem>();
		this.context = context;
	}

	/**
	 * A null argument is ignored and the current rows stay. Entries are copied into this adapter's
	 * own list.
	 */
	public final void replaceItems(List<SearchResultItem> items) {
		if (items != null) {
			this.items.clear();
			this.items.addAll(items);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public final int getCount() {
		if ((null != items) && (items.size() > 0)) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		ResultViewHolder holder;
		if (view == null) {
			view = View.inflate(context, R.layout.row_search_result, null);
			holder = new ResultViewHolder();
			holder.dividerTop = view.findViewById(R.id.divider_top);
			holder.dividerBottom = view.findViewById(R.id.divider_bottom);
			holder.rankText = (TextView) view.findViewById(R.id.rank);
			holder.nameText = (TextView) view.findViewById(R.id.keyword);
			view.setTag(holder);
		} else {
			holder = (ResultViewHolder) view.getTag();
		}

		// Row 0 hides both dividers; every later row shows them.
		if (position == 0) {
			holder.dividerTop.setVisibility(View.GONE);
			holder.dividerBottom.setVisibility(View.GONE);
		} else {
			holder.dividerTop.setVisibility(View.VISIBLE);
			holder.dividerBottom.setVisibility(View.VISIBLE);
		}

		// Set visible on every bind, so a recycled row always shows its rank.
		holder.rankText.setVisibility(View.VISIBLE);

		// Positions 0 to 2 are ranks 1 to 3. For example, position 3 shows "4" on the gray badge.
		if (position <= 2) {
			holder.rankText.setTextColor(context.getResources().getColor(
					R.color.search_history_text_highlight));
			holder.rankText.setBackgroundResource(R.drawable.search_rank_red);
		} else {
			holder.rankText.setTextColor(context.getResources().getColor(
					R.color.search_history_text));
			holder.rankText.setBackgroundResource(R.drawable.search_rank_gray);
		}

		// Converts the zero-based position to a one-based label, so position 0 shows "1".
		holder.rankText.setText("" + (position + 1));

		String name = items.get(position).getName();
		// Type 1 draws the name in plain red; every other type uses the main text color.
		if (items.get(position).getType() == 1) {
			holder.nameText.setTextColor(Color.RED);
		} else {
			holder.nameText.setTextColor(context.getResources().getColor(
					R.color.a_txt_color_main2));
		}
		holder.nameText.setText(name);
		return view;
	}
}
