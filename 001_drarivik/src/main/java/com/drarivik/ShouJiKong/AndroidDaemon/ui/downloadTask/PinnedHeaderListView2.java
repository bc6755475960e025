/*
 * Same pinned-header list as the catalog version, with a few changes. A spacer footer is inflated
 * in every constructor. The adapter, which must implement ItemViewBinder, supplies getViewKind and
 * bindSectionView. The header is hidden until the first updateHeader call. onMeasure caches the
 * header size, onLayout resets its position and calls updateHeader for the first visible position,
 * and dispatchDraw draws it on top of the rows while drawPinned is true.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.drarivik.ShouJiKong.AndroidDaemon.R;

public class PinnedHeaderListView2 extends ListView {
	
	/**
	 * Defaults to false, so nothing is drawn until updateHeader picks kind 1 or 2.
	 */
	private boolean drawPinned;
	
	// cache these
	private int measuredHeight;
	private int measuredWidth;
	
	// adapter
	private ItemViewBinder adapter;
	// pinned view
	private View pinnedView;
	
	private Context context;

	public PinnedHeaderListView2(Context context) {
		super(context);
		this.context = context;
		addFooter();
	}

	public PinnedHeaderListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		addFooter();
	}

	public PinnedHeaderListView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		addFooter();
	}
	
	/**
	 * The inflated spacer is added as a footer after the last item.
	 */
	private void addFooter() {
		addFooterView(LayoutInflater.from(context).inflate(R.layout.pinned_list_footer_space, null, false));
	}

	/**
	 * 更新悬浮view
	 */
	public final void updateHeader(int position) {
		if (pinnedView == null) {
			return;
		}
		
		switch (adapter.getViewKind(position)) {
		case 0:
			// 隐藏悬浮view
			drawPinned = false;
			break;

		case 1:
			// 显示悬浮view
			// 更新悬浮view内容
			adapter.bindSectionView(pinnedView, position);
			// 悬浮view位置
			if (pinnedView.getTop() != 0) {
				pinnedView.layout(0, 0, measuredWidth, measuredHeight);
			}
			drawPinned = true;
			break;
			
		case 2:
			// 显示悬浮的悬浮view
			// 悬浮view位置
			int top = 0;
			View firstVisibleChildView = getChildAt(0);
			// With no visible child the margin stays 0, so a header of height 40 gets top -40 and
			// sits fully above the list.
			int topMargin = 0;
			if (firstVisibleChildView != null) {
				topMargin = firstVisibleChildView.getBottom();
			}
			int pinnedViewHeight = pinnedView.getHeight();
			// Example: the first row's bottom is 25 and the header height is 40, so top is -15 and
			// the header slides up by 15.
			if (topMargin < pinnedViewHeight) {
				top = topMargin - pinnedViewHeight;
			} else {
				top = 0;
			}
			// 更新悬浮view内容
			adapter.bindSectionView(pinnedView, position);
			// getTop：top coordinate relative to parent
			if (pinnedView.getTop() != top) {
				pinnedView.layout(0, top, measuredWidth, measuredHeight + top);
			}
			drawPinned = true;

			break;

		default:
			break;
		}
	}

	public final void setPinnedView(View pinnedView) {
		this.pinnedView = pinnedView;
		// Fading edges are turned off only when a header is set.
		if(this.pinnedView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if (drawPinned) {
			// 绘制悬浮view
			drawChild(canvas, pinnedView, getDrawingTime());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (null != pinnedView) {
			// 悬浮view位置
			pinnedView.layout(0, 0, measuredWidth, measuredHeight);
			// 更新悬浮view
			updateHeader(getFirstVisiblePosition());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (pinnedView != null) {
			measureChild(pinnedView, widthMeasureSpec, heightMeasureSpec);
			measuredWidth = pinnedView.getMeasuredWidth();
			measuredHeight = pinnedView.getMeasuredHeight();
		}
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		this.adapter = (ItemViewBinder) adapter;
	}

}
