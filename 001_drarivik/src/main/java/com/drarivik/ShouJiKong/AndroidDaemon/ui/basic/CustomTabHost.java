/*
 * TabHost that counts tabs as they are added and keeps a lock flag set by lock().
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * 自定义TabHost，记录Tab总数
 */
public class CustomTabHost extends TabHost {
	/**
	 * 是否锁定
	 */
	private boolean locked;
	
	/**
	 * Tab总数
	 */
	private int tabCount;
	
	public CustomTabHost(Context context) {
		super(context);
		locked = false;
	}
	
	public CustomTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		locked = false;
	}
	
	/**
	 * 锁定
	 */
	public final void lock() {
		locked = true;
	}
	
	@Override
	public void addTab(TabSpec tabSpec) {
		// Counts every addTab call; nothing here lowers the count.
		tabCount += 1;
		super.addTab(tabSpec);
	}
	
	/**
	 * 获取Tab总数
	 */
	public final int getTabCount() {
		return tabCount;
	}
	
	@Override
	public void setCurrentTab(int index) {
		super.setCurrentTab(index);
	}
}
