/*
 * Draws one extra header view over the list rows, kept pinned at the top. onMeasure measures that
 * view and caches its size. onLayout places it at the top and then calls updateHeader for the
 * first visible position. dispatchDraw draws it after the rows whenever drawPinned is set. The
 * adapter, which must implement ViewBinder, picks per position whether the header is hidden,
 * pinned at the top, or pushed upward.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

public class PinnedHeaderListView extends ListView {
	
	private final String logTag = PinnedHeaderListView.class.getSimpleName();
	
	/**
	 * Pinned view size cached in onMeasure and used each time it is laid out; it stays 0 until a
	 * pinned view has been measured.
	 */
	private int measuredHeight;
	private int measuredWidth;
	
	// adapter
	private ViewBinder adapter;
	// pinned view
	private View pinnedView;

	/**
	 * Starts true, so the header is drawn before any updateHeader call has changed it.
	 */
	private boolean drawPinned = true;
	
	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 更新悬浮view
	 */
	public final void updateHeader(final int position) {
		// Called from onLayout, and can also be called from outside, so it returns quietly until
		// both a pinned view and an adapter are set.
		if (pinnedView == null || adapter == null) {
			return;
		}

		switch (adapter.getViewType(position)) {
		case 0:
			// 隐藏悬浮view
			drawPinned = false;
			break;

		case 1:
			// 显示悬浮view
			// 更新悬浮view内容
			adapter.bindView(pinnedView, position);
			drawPinned = true;
			// 悬浮view位置
			pinnedView.layout(0, 0, measuredWidth, measuredHeight);
			break;

		case 2:
			// 显示悬浮的悬浮view
			// 更新悬浮view内容
			adapter.bindView(pinnedView, position);
			drawPinned = true;
			// 悬浮view位置
			View firstVisibleChildView = getChildAt(0);
			if (firstVisibleChildView != null) {
				int topMargin = firstVisibleChildView.getBottom();
				int pinnedViewHeight = pinnedView.getHeight();
				int top;
				// The first visible row's bottom edge pushes the header up: bottom 30 with header
				// height 50 gives top -20, so only the lower 30 pixels show.
				if (topMargin < pinnedViewHeight) {
					top = topMargin - pinnedViewHeight;
				} else {
					top = 0;
				}
				Logger.debug(logTag, "bottom: " + topMargin);
				Logger.debug(logTag, "height: " + pinnedViewHeight);
				Logger.debug(logTag, "y: " + top);
				Logger.debug(logTag, "mMeasuredWidth: " + measuredWidth);
				Logger.debug(logTag, "mMeasuredHeight: " + measuredHeight);
				// getTop：top coordinate relative to parent
				if (pinnedView.getTop() != top) {
					pinnedView.layout(0, top, measuredWidth, measuredHeight + top);
				}
			}
			break;

		default:
			break;
		}
	};

	public final void setPinnedView(View view) {
		pinnedView = view;
		// Triggers measure and layout, so the new view's size is cached and its position set.
		requestLayout();
	};

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Rows are drawn first so that the pinned view is drawn over them.
		super.dispatchDraw(canvas);

		if (null != pinnedView && this.drawPinned) {
			// 绘制悬浮view
			drawChild(canvas, pinnedView, getDrawingTime());
		}
	};

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (null != pinnedView) {
			// 悬浮view位置
			pinnedView.layout(0, 0, measuredWidth, measuredHeight);
			// 更新悬浮view
			updateHeader(getFirstVisiblePosition());
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (null != pinnedView) {
			measureChild(pinnedView, widthMeasureSpec, heightMeasureSpec);
			measuredWidth = pinnedView.getMeasuredWidth();
			measuredHeight = pinnedView.getMeasuredHeight();
		}
	};

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast requires any adapter set here to implement ViewBinder.
		this.adapter = (ViewBinder) adapter;
	}

}
