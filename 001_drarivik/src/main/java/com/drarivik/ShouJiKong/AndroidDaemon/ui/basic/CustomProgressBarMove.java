/*
 * Draws one filled rectangle whose width is the view's width times the stored fraction.
 * setProgress stores the fraction and invalidates the view, so onDraw repaints it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin bar filled from the left to a fraction of its width; the uninstall progress dialog moves
 * it with each app removed.
 */
public class CustomProgressBarMove extends View {

	private final Paint paint = new Paint();
	private float progress = 0;

	public CustomProgressBarMove(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF43A047);
	}

	/**
	 * fraction runs from 0 to 1.
	 */
	public final void setProgress(float fraction) {
		progress = fraction;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: with a width of 300 and a fraction of 0.5, the fill runs from x 0 to 150. The
		// fill always starts at the left edge.
		canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
	}
}
