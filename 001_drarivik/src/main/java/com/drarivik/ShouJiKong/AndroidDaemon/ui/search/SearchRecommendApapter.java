/*
 * Shows popular search terms as a ranked list, each row with a rank badge and the term name.
 * notifyDataSetChanged(List) replaces the whole list. getView binds rows with the view-holder
 * pattern: it caches the child views in the row's tag, so recycled rows skip findViewById.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarivik.appmall.AndroidDaemon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门搜索adapter
 */
public class SearchRecommendApapter extends BaseAdapter {

	private ArrayList<SearchRecommandBean> searchRecommandTips = new ArrayList<SearchRecommandBean>();
	private Context mContext = null;
	private static final String TAG = "SearchRecommendApapter";

	public SearchRecommendApapter(Context context) {
		searchRecommandTips = new ArrayList<SearchRecommandBean>();
		mContext = context;
	}

	/**
	 * A null list is ignored and keeps the current items, while an empty list clears them.
	 */
	public void notifyDataSetChanged(List<SearchRecommandBean> tempTips) {
		if (tempTips != null) {
			searchRecommandTips.clear();
			searchRecommandTips.addAll(tempTips);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return searchRecommandTips != null && searchRecommandTips.size() > 0 ? searchRecommandTips
				.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position outside the list throws from ArrayList.get.
		return searchRecommandTips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			// The row is inflated without a parent, and the ViewHolder is attached as its tag so
			// later calls can recover it.
			convertView = View.inflate(mContext, R.layout.search_tip_item, null);
			viewholder = new ViewHolder();
			viewholder.divider = convertView.findViewById(R.id.divider);
			viewholder.divider2 = convertView.findViewById(R.id.divider2);
			viewholder.posTextView = (TextView) convertView.findViewById(R.id.app_pos);
			viewholder.nameTextView = (TextView) convertView.findViewById(R.id.app_name);
			
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// The first row has no dividers above it, and every later row shows both.
		if (position == 0) {
			viewholder.divider.setVisibility(View.GONE);
			viewholder.divider2.setVisibility(View.GONE);
		} else {
			viewholder.divider.setVisibility(View.VISIBLE);
			viewholder.divider2.setVisibility(View.VISIBLE);
		}

		viewholder.posTextView.setVisibility(View.VISIBLE);
		// Rows 0 to 2 get the top-rank colour and background, and the rest get the other style.
		// The badge text is position + 1, so position 2 shows "3".
		if (position <= 2) {
			viewholder.posTextView.setTextColor(mContext.getResources().getColor(R.color.search_recommand_color));
			viewholder.posTextView.setBackgroundResource(R.drawable.search_king);
		} else {
			viewholder.posTextView.setTextColor(mContext.getResources().getColor(R.color.search_recommand_color_bule));
			viewholder.posTextView.setBackgroundResource(R.drawable.search_silver);
		}

		viewholder.posTextView.setText((position + 1) + "");

		String mName = searchRecommandTips.get(position).getmName();
		// A colour flag of 1 shows the term in red, and any other value uses the default text
		// colour.
		if (searchRecommandTips.get(position).getmColor() == 1) {
			viewholder.nameTextView.setTextColor(Color.RED);
		} else {
			viewholder.nameTextView.setTextColor(mContext.getResources().getColor(R.color.btn_text_black));
		}
		
		viewholder.nameTextView.setText(mName);
		return convertView;
	}

	private class ViewHolder {
		TextView posTextView;
		TextView nameTextView;
		View divider;
		View divider2;
	}

}
