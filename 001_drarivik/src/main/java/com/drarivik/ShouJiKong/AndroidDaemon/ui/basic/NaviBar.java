/*
 * Row of dot images used as a page indicator. setItemCount inflates one dot per item, stores each
 * under its index and selects the first. setSelectedItem then gives the chosen dot the selected
 * image and every other dot the normal image.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.drarivik.ShouJiKong.AndroidDaemon.R;

import java.util.HashMap;

/**
 * 导航栏自定义控件
 */
public class NaviBar extends LinearLayout {

	/**
	 * 导航栏项目列表
	 */
	private HashMap<Integer, ImageView> imageViews;
	private Context context;

	public NaviBar(Context context) {
		super(context);
		this.context = context;
		this.imageViews = new HashMap<Integer, ImageView>();
	}

	public NaviBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.imageViews = new HashMap<Integer, ImageView>();
	}

	/**
	 * 设置导航栏的项目数量
	 */
	public final void setItemCount(int count) {
		for (int i = 0; i < count; ++ i) {
			// Inflated without a parent, so each dot gets LinearLayout's default layout params
			// when added. The last dot's padding is cleared so the row ends without a trailing
			// gap.
			ImageView v = (ImageView)LayoutInflater.from(context).inflate(R.layout.navi_bar_dot, null);
			if (i == count - 1) {
				v.setPadding(0, 0, 0, 0);
			}
			// A second call adds more views and overwrites the map entries with the same keys, so
			// setSelectedItem updates only the newest views.
			imageViews.put(i, v);
			addView(v);
		}
		
		setSelectedItem(0);
	}
	
	/**
	 * 将编号为index的项目设置为选中状态
	 */
	public final void setSelectedItem(int index) {
		// An index outside the stored keys leaves every dot showing the normal image.
		for (int i : imageViews.keySet()) {
			if (i == index) {
				imageViews.get(i).setImageResource(R.drawable.navi_dot_selected);
			} else {
				imageViews.get(i).setImageResource(R.drawable.navi_dot_normal);
			}
		}
	}
}
