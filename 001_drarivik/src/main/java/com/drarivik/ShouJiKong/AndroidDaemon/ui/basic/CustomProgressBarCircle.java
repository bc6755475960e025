/*
 * ImageView that spins as a busy indicator. Each constructor loads the spin_rotate animation,
 * gives it a linear interpolator for constant speed and starts it; visibility changes stop or
 * restart it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.R;

/**
 * 自定义ProgressBar类.
 */
public class CustomProgressBarCircle extends ImageView {
	
	private Animation rotateAnimation;
	
	public CustomProgressBarCircle(Context context) {
		super(context);
		initAnimation(context);
	}
	
	public CustomProgressBarCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimation(context);
	}
	
	public CustomProgressBarCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnimation(context);
	}
	
	private void initAnimation(Context context) {
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.spin_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		
		startAnimation(rotateAnimation);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		
		// Returns when no animation has been loaded yet.
		if (rotateAnimation == null) {
			return;
		}
		
		// Hiding clears the animation so it stops; becoming visible starts it again.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			clearAnimation();
		} else {
			startAnimation(rotateAnimation);
		}
	}
}
