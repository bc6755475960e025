/*
 * Shows search suggestion strings in one of two modes, history or plain, chosen by the type passed
 * with each new list. In history mode each row has a delete button. Its click removes that key
 * from the history kept through SearchActivity's static methods, stores the result and reloads
 * this adapter with the remaining keys. Other types hide the rank badge and the delete button.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.appmall.AndroidDaemon.R;

import java.util.ArrayList;
import java.util.List;

public class SearchTipAdapter extends BaseAdapter {
	private ArrayList<String> tips = null;
	private Context mContext = null;
	private int mDateType;
	private static final String TAG =SearchTipAdapter.class.getSimpleName();
	public SearchTipAdapter(Context mContext){
		tips = new ArrayList<String>();
		this.mContext = mContext;
	}
	
	/**
	 * A null list changes neither the items nor the type; otherwise the items are replaced and the
	 * type is recorded.
	 */
	public void notifyDataSetChanged(List<String> list,int type){
		if(list != null){
			mDateType = type;
			tips.clear();
			tips.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return tips!= null&&tips.size()>0?tips.size():0;
	}

	@Override
	public Object getItem(int position) {
		return tips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.search_tip_item,null);
			viewholder = new ViewHolder();
			viewholder.divider = convertView.findViewById(R.id.divider);
			viewholder.divider2 = convertView.findViewById(R.id.divider2);
			viewholder.posTextView = (TextView)convertView.findViewById(R.id.app_pos);
			viewholder.nameTextView = (TextView)convertView.findViewById(R.id.app_name);
			viewholder.deleteHistory = (ImageView)convertView.findViewById(R.id.clear_history_item);
			convertView.setTag(viewholder);
		}else{
			viewholder = (ViewHolder) convertView.getTag();
		}
		if(position == 0){
			viewholder.divider.setVisibility(View.GONE);
			viewholder.divider2.setVisibility(View.GONE);
		}else{
			viewholder.divider.setVisibility(View.VISIBLE);
			viewholder.divider2.setVisibility(View.VISIBLE);
		}
		String mName = "";
		// type 5: history search keys, each item can be deleted
		if (mDateType == 5) {
			mName = tips.get(position);

			viewholder.deleteHistory.setVisibility(View.VISIBLE);
			// The listener is set again on every bind, so a recycled row always deletes the key
			// for its current position.
			viewholder.deleteHistory.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					List<String> historyKeys = SearchActivity.getHistorySearchKeys();
					int jumpPos = -1;
					int len = historyKeys.size();
					// Only the first stored key equal to this row's text is removed. If none
					// matches, the history is still saved unchanged.
					for (int i=0; i<len; i++) {
						if (historyKeys.get(i).equals(tips.get(position))) {
							jumpPos = i;
							break;
						}
					}
					if (jumpPos > -1) {
						historyKeys.remove(jumpPos);
					}
					// A history that becomes empty is cleared rather than saved as an empty list.
					if (0 == historyKeys.size()) {
						SearchActivity.clearHistorySearchKeys();
					} else {
						SearchActivity.saveAllHistorySearKeys(historyKeys);
					}
					// Rebinding with the updated list as type 5 keeps history mode and redraws the
					// rows.
					SearchTipAdapter.this.notifyDataSetChanged(historyKeys, 5);
				}
			});
		} else {
			mName = tips.get(position);
			// Plain mode hides the per-row extras, so rows recycled from history mode lose them
			// here.
			viewholder.posTextView.setVisibility(View.GONE);
			viewholder.deleteHistory.setVisibility(View.GONE);
		}

		
		viewholder.nameTextView.setText(mName);
		return convertView;
	}
	
	private class ViewHolder{
		TextView posTextView;
		TextView nameTextView;
		View divider;
		View divider2;
		
		ImageView deleteHistory;
	}
	
}
