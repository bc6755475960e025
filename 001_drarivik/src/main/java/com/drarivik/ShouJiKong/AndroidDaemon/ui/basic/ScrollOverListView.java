/*
 * Adds touch interception and a pinned header to ListView. onTouchEvent offers each touch phase to
 * the CountListener and returns early when the listener consumes it. On an upward move at the end
 * of the list it asks the listener to load more. For the pinned header, onMeasure sizes the header
 * view, onLayout places it and re-checks it against the first visible row, and dispatchDraw paints
 * it over the rows. setAdapter keeps the adapter as a ViewBinder when it is one, and
 * updatePinnedHeader needs that binder.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView.ListViewType;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.ViewBinder;

/**
 * The list inside PullDownView. It hands touches to its CountListener first and asks it to load
 * more when pulled up past the last row. In PINNEDHEARD mode it draws a section header over its
 * top edge, placed by an adapter that is a ViewBinder (0 hidden, 1 pinned, 2 pushed off).
 */
public class ScrollOverListView extends ListView {

	private CountListener touchListener;
	private ListViewType listViewType = ListViewType.NORMAL;
	private int loadState = 0;
	/**
	 * Raw Y of the previous down or move event. The difference from it tells an upward drag
	 * (negative) from a downward one.
	 */
	private float lastY;

	private ViewBinder binder;
	private View pinnedView;
	/**
	 * Set by updatePinnedHeader; dispatchDraw paints the header only while this is true.
	 */
	private boolean drawPinned = false;
	/**
	 * The header's measured size, kept from onMeasure so that every later layout call reuses it.
	 */
	private int pinnedWidth;
	private int pinnedHeight;

	public ScrollOverListView(Context context) {
		super(context);
	}

	public final void setTouchListener(CountListener listener) {
		touchListener = listener;
	}

	public final void setListViewType(ListViewType type) {
		listViewType = type;
	}

	public final ListViewType getListViewType() {
		return listViewType;
	}

	/**
	 * Any value other than 0 lets a pull past the last row ask for more.
	 */
	public final void setLoadState(int state) {
		loadState = state;
	}

	public final void setPinnedHeaderView(View view) {
		pinnedView = view;
		// requestLayout makes onMeasure and onLayout run again, and those size and place the new
		// header.
		requestLayout();
	}

	public final void updatePinnedHeader(int position) {
		// Until a header view and a ViewBinder adapter are both set in PINNEDHEARD mode, this
		// returns early and drawPinned keeps its old value.
		if (pinnedView == null || binder == null || listViewType != ListViewType.PINNEDHEARD) {
			return;
		}
		switch (binder.getViewType(position)) {
		// The header is bound to this row's data and laid out flush with the top edge.
		case 1:
			binder.bindView(pinnedView, position);
			drawPinned = true;
			pinnedView.layout(0, 0, pinnedWidth, pinnedHeight);
			break;
		case 2:
			binder.bindView(pinnedView, position);
			drawPinned = true;
			View first = getChildAt(0);
			if (first != null) {
				// The header rides up with the first row's bottom edge but never moves below 0.
				// Example: a first child bottom of 30 and a header height of 50 give a top of -20.
				int top = Math.min(0, first.getBottom() - pinnedView.getHeight());
				// The header is laid out again only when its top changes, so scroll frames with
				// the same offset cost no layout.
				if (pinnedView.getTop() != top) {
					pinnedView.layout(0, top, pinnedWidth, pinnedHeight + top);
				}
			}
			break;
		default:
			// Any other view type hides the header.
			drawPinned = false;
			break;
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter that is not a ViewBinder clears binder, which turns pinned headers off.
		binder = adapter instanceof ViewBinder ? (ViewBinder) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (pinnedView != null) {
			// The header is never added as a child here, so it is measured by hand with the list's
			// own specs.
			measureChild(pinnedView, widthMeasureSpec, heightMeasureSpec);
			pinnedWidth = pinnedView.getMeasuredWidth();
			pinnedHeight = pinnedView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pinnedView != null) {
			// Each layout first puts the header back at the top; updatePinnedHeader may then shift
			// it for the first visible row.
			pinnedView.layout(0, 0, pinnedWidth, pinnedHeight);
			updatePinnedHeader(getFirstVisiblePosition());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedView != null && drawPinned && listViewType == ListViewType.PINNEDHEARD) {
			// Drawn after super.dispatchDraw, so it covers the rows beneath it.
			drawChild(canvas, pinnedView, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (touchListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw Y is in screen coordinates, so the list's own scrolling does not change the
				// delta.
				lastY = ev.getRawY();
				if (touchListener.onTouchDown(ev)) {
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				if (touchListener.onTouchMove(ev)) {
					return true;
				}
				// Pulled up while the last row is in view.
				if (deltaY < 0 && loadState != 0 && getCount() > 0
						&& getLastVisiblePosition() == getCount() - 1
						&& touchListener.tryLoadMore()) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			// Cancel is handled the same as up, so the listener always learns that a gesture has
			// ended.
			case MotionEvent.ACTION_CANCEL:
				if (touchListener.onTouchUp()) {
					return true;
				}
				break;
			default:
				break;
			}
		}
		// Events the listener does not consume, and every event when there is no listener, get the
		// normal ListView handling.
		return super.onTouchEvent(ev);
	}
}
