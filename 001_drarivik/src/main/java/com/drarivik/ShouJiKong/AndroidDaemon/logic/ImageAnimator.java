/*
 * Plays a fly animation on one ImageView. play shows the given bitmap and starts a FlyAnimation
 * toward a fixed point near the bottom right of the screen. The shared listener hides the view and
 * recycles the bitmap when the animation ends. Each call to play clears any animation already
 * running before starting the new one.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

public final class ImageAnimator
{
	ImageView	    imageView;
	private Animation.AnimationListener	animationListener	= new Animation.AnimationListener ()
													{

														@Override
														public void onAnimationStart (Animation animation)
														{

														}

														@Override
														public void onAnimationRepeat (Animation animation)
														{

														}

														@Override
														public void onAnimationEnd (Animation animation)
														{
														    // The view is hidden before the bitmap is released,
														    // so nothing is shown while the image goes away.
														    imageView.clearAnimation();
														    imageView.setVisibility( android.view.View.GONE );
														    
															final Drawable drawable = imageView.getDrawable();
															if( drawable instanceof BitmapDrawable )
															{
																final Bitmap b = ((BitmapDrawable)drawable).getBitmap();
																if( b != null && !b.isRecycled() )
																{
																    // The image is detached before recycling, so the
																    // view no longer references the recycled bitmap; the
																    // bitmap is the copy that AnimationParams made.
																    imageView.setImageBitmap( null );
																	b.recycle();
																}
															}
														}
													};

	
	/**
	 * 播放动画
	 */
	public void play(AnimationParams p)
	{
		if( p == null )
		{
			return;
		}
		
		imageView.setImageBitmap( p.bitmap );
		imageView.setVisibility( android.view.View.VISIBLE );
		
		imageView.clearAnimation();
		
		// The end x sits one eighth of the screen width in from the right edge (a width of 1080
		// gives 945), and the end y sits 45 dp above the bottom.
		FlyAnimation animation = new FlyAnimation( this, p.startX, 
				ScreenUtil.getScreenWidth() - ScreenUtil.getScreenWidth() / 4 / 2,
				p.startY, 
				ScreenUtil.getScreenHeight() - ScreenUtil.dipToPx( DaemonApplication.instance, 45.0f ), p.width, p.height );
		animation.setAnimationListener(animationListener);
		imageView.startAnimation( animation );
	}
	
	public ImageAnimator( ImageView image )
	{
		imageView = image;
	}
}
