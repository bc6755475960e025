/*
 * Backs an uninstall list of ListAppBean rows, each shown as an AppUninstallItem view. It tracks
 * which rows are checked as a list of positions kept apart from the beans. getView restores each
 * row's check state from that list, and remove keeps the list aligned when a row goes away.
 * Listeners must be set before rows are first inflated, since only newly inflated views receive
 * them.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.appmall.AndroidDaemon.R;

import java.util.ArrayList;
import java.util.List;

public class AppUninstallAdapter extends ArrayAdapter<ListAppBean> {
	private LayoutInflater mLayoutInflater = null;
	private AppUninstallItem.OnUninstallCheckChangeListener mUninstallCheckChangeListener = null;
	private AppUninstallItem.OnExpendViewOpen mOnExpendViewOpen = null;
	
	/**
	 * Holds row indexes, not beans, so its entries must shift whenever an item before a checked
	 * one is removed.
	 */
	private ArrayList<Integer> mCheckedList = null;
	
	public AppUninstallAdapter(Context context, List<ListAppBean> objects) {
		super(context, R.layout.app_uninstall_item, objects);
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCheckedList = new ArrayList<Integer> ();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppUninstallItem itemView;
		
		if (null != convertView) {
			itemView = (AppUninstallItem)convertView;
		} else {
			itemView = (AppUninstallItem)mLayoutInflater.inflate(R.layout.app_uninstall_item, parent, false);
			itemView.setOnCheckedChangeListener(mUninstallCheckChangeListener);
			itemView.setOnExpendViewOpenListener(mOnExpendViewOpen);
		}
		
		ListAppBean data = getItem(position);
		itemView.bindAppData(data, position);
		
		if (mCheckedList.contains(position)) {
			itemView.setChecked(true);
		} else {
			itemView.setChecked(false);
		}
		return itemView;
	}
	
	public void remove(ListAppBean data, int position) {
		remove(data);
		
		if (mCheckedList.contains(position)) {
			// The Integer cast makes this a remove by value instead of by index.
			mCheckedList.remove((Integer)position);
		}
		
		// shift checked indexes behind the removed item down by one
		int size = mCheckedList.size();
		int tempValue = 0;
		// Example: with checked [1, 4, 6], removing 4 gives [1, 6]. At i = 1, 6 is removed and 5
		// appended, then i and size drop so the appended value is not visited again, giving [1,
		// 5].
		for (int i = 0; i < size; ++i) {
			tempValue = mCheckedList.get(i);
			if (tempValue > position) {
				mCheckedList.remove(i);
				mCheckedList.add(tempValue - 1);
				--i;
				--size;
			}
		}
	}
	
	public int getAppBeanIndexFromPkName(String pkName) {
		int index;
		int appCount;
		ListAppBean appBean;
		
		if (null == pkName) {
			return -1;
		}
		
		appCount = getCount();
		// Linear scan for the first bean with this package name; a full pass with no match yields
		// -1.
		for (index = 0; index < appCount; ++index) {
			appBean = getItem(index);
			if (appBean != null && pkName.equals(appBean.getPkname())) {
				break;
			}
		}
		if (index >= appCount) {
			index = -1;
		}
		return index;
	}
	
	public void setOnCheckedChangeListener(AppUninstallItem.OnUninstallCheckChangeListener listener) {
		mUninstallCheckChangeListener = listener;
	}
	
	public void setOnExpendViewOpenListener(AppUninstallItem.OnExpendViewOpen listener) {
		mOnExpendViewOpen = listener;
	}
	
	/**
	 * Adds no duplicates and does not call notifyDataSetChanged.
	 */
	public void setItemChecked(int position, boolean checked) {
		if (checked) {
			if (!mCheckedList.contains(position)) {
				mCheckedList.add(position);
			}
		} else {
			mCheckedList.remove((Integer)position);
		}
	}
	
	public void makeAllChecked() {
		int count = getCount();
		
		mCheckedList.clear();
		for (int i = 0; i < count; ++i) {
			mCheckedList.add(i);
		}
		notifyDataSetChanged();
	}
	
	public void makeAllUnChecked() {
		mCheckedList.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list, so changes made by the caller alter the adapter's check state.
	 */
	public ArrayList<Integer> getCheckedList() {
		return mCheckedList;
	}
	
	public int getCheckedNum() {
		return mCheckedList.size();
	}
}
