/*
 * A view Animation that moves an image from a start point to an end point over 800 ms. While it
 * moves, the image spins, shrinks from 0.9 to 0.4 scale and fades from full to 0.4 alpha.
 * ImageAnimator builds it and listens for its end.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 *  动画
 */
final class FlyAnimation extends Animation
{
	private float	startX;
	private float	endX;
	private float	startY;
	private float	endY;
	private float	startRotation	 = 0;
	private float	endRotation		 = 359;
	private float	startAlpha;
	private float	endAlpha;
	private float	startScaleX;
	private float	endScaleX;
	private float	startScaleY;
	private float	endScaleY;
	private int     width            = 0;
	private int     height           = 0; 
	
	final ImageAnimator owner;

	@Override
	protected void applyTransformation(float percent, Transformation t)
	{
		// Doubling percent gives two turns: at 0.5 the angle is 359, and at 1.0 it is 718, which
		// the modulo below reduces to 358.
		float rotation = startRotation
				+ (endRotation - startRotation) * percent * 2;

		float x = startX;
		float y = startY;
		
		if (startX != endX) 
		{
			x = startX + (endX - startX) * percent;
		}

		if (startY != endY) 
		{
			// Squaring percent makes the vertical move start slowly and speed up, so halfway
			// through only a quarter of the distance is covered.
			y = startY + (endY - startY) * percent * percent;
		}

		t.getMatrix().setTranslate(x, y);

		float scaleX;
		if (startScaleX == 1.0f && endScaleX == 1.0f) 
		{
			scaleX = 1.0f;
		} 
		else 
		{
			scaleX = startScaleX + (endScaleX - startScaleX) * percent;
		}
		
		float scaleY;
		if (startScaleY == 1.0f && endScaleY == 1.0f) 
		{
			scaleY = 1.0f;
		} 
		else 
		{ 
			scaleY = startScaleY + (endScaleY - startScaleY) * percent;
		}
		// Because these are pre-calls, each point is rotated first, then scaled, then translated,
		// so the rotation pivots on the unscaled image centre.
		t.getMatrix().preScale(scaleX, scaleY);
		
		// 绕图标中心旋转
		t.getMatrix().preRotate(rotation % 360.0f, width / 2, height / 2);
		
		float alpha = startAlpha + (endAlpha - startAlpha) * percent;
		t.setAlpha(alpha);
	}

	public FlyAnimation(ImageAnimator o, float sx, float ex, float sy, float ey, int w, int h) 
	{
		super();
		
		owner       = o;
		startX      = sx;
		endX        = ex;
		startY      = sy;
		endY        = ey;
		
		startAlpha  = 1.0f;
		endAlpha    = 0.4f;
		startScaleX = 0.9f;
		endScaleX   = 0.4f;
		
		startScaleY = 0.9f;
		endScaleY   = 0.4f;
		
		width       = w;
		height      = h;

		// A linear interpolator keeps percent equal to the share of elapsed time, so the curves
		// come only from the formulas above.
		setInterpolator(new LinearInterpolator());
		setDuration(800);
	}
}
