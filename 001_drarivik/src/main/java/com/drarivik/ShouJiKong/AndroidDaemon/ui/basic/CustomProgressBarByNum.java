/*
 * ProgressBar subclass that can hold a number TextView and a ListAppBean supplied through its
 * setters. Drawing and setProgress go straight to ProgressBar, with both methods synchronized on
 * the instance.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;

/**
 * 自定义ProgressBar
 */
public class CustomProgressBarByNum extends ProgressBar {
	
	private static final String TAG = CustomProgressBarByNum.class.getSimpleName();
	
	/**
	 * Each constructor sets these fields to 0 or null; setNumberView and setAppBean only store
	 * references.
	 */
	private int value;
	private ListAppBean appBean;
	
	private TextView numberView;
	private TextView percentView;
	
	public CustomProgressBarByNum(Context context) {
		super(context);
		value = 0;
		appBean = null;
		numberView = null;
		percentView = null;
	}
	
	public CustomProgressBarByNum(Context context, AttributeSet attrs) {
		super(context, attrs);
		value = 0;
		appBean = null;
		numberView = null;
		percentView = null;
	}
	
	public CustomProgressBarByNum(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		value = 0;
		appBean = null;
		numberView = null;
		percentView = null;
	}
	
	/**
	 * 设置numberView
	 */
	public final void setNumberView(TextView view) {
		this.numberView = view;
	}
	
	/**
	 * 设置appBean
	 */
	public final void setAppBean(ListAppBean appBean) {
		this.appBean = appBean;
	}
	
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
	}
}
