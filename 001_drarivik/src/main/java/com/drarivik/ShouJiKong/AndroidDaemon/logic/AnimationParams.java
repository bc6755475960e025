/*
 * Holds the start position, size and a private copy of the image for one fly animation, built from
 * either a Bitmap or a Drawable.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtil;

/**
 * 动画参数
 */
public final class AnimationParams
{
	public int		 startX			  = 0;
	public int		 startY			  = 0;
	public int       width            = 0;
	public int       height           = 0;
	public Bitmap	 bitmap			  = null;

	public AnimationParams(int x, int y, int w, int h, Bitmap s)
	{
		startX   = x;
		// y is taken as the vertical centre, so the top edge is stored: y = 300 and h = 100 give
		// startY = 250.
		startY   = y - h / 2;
		width    = w;
		height   = h;
		bitmap   = BitmapUtil.copyBitmap( s );
	}	

	public AnimationParams(int x, int y, int w, int h, Drawable d)
	{
		startX   = x;
		startY   = y - h / 2;
		width    = w;
		height   = h;
		
		// Only a BitmapDrawable gets a copy; any other Drawable, or one with no bitmap, leaves
		// bitmap null.
		if( d != null && d != null && d instanceof BitmapDrawable )
		{
			Bitmap b = ((BitmapDrawable)d).getBitmap();
			if( b != null )
			{
				bitmap = BitmapUtil.copyBitmap(b);
			}
		}
	}
}
