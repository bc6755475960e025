/*
 * On/off switch built from two child images found by id after inflation, a thumb and a track. Both
 * slide right by half their own width when checked and back when unchecked. toggle flips the flag
 * and starts 150 ms translations, but does nothing while an animation runs, which the start and
 * end callbacks track. setChecked only stores the flag, and the next layout pass applies it with
 * zero-length animations. onMeasure widens the track once, to twice its measured width plus 14
 * pixels.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.R;

public class SlideButton extends RelativeLayout implements Animation.AnimationListener {

	private ImageView thumbView;
	private ImageView trackView;
	private boolean checked = false;
	/**
	 * Set by onAnimationStart and cleared by onAnimationEnd; toggle reads it to drop taps
	 * mid-slide.
	 */
	private volatile boolean animating = false;
	/**
	 * Set by onFinishInflate and cleared after onMeasure has resized the track once.
	 */
	private boolean needsSizing = true;
	private int childHeight;
	private int childWidth;

	public SlideButton(Context context) {
		super(context);
	}

	public SlideButton(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * Moves from 0 to half the view's own width and holds the end through fill-after. A new set is
	 * built per call, so each view gets its own.
	 */
	private static AnimationSet createShowAnimation(long duration) {
		AnimationSet set = new AnimationSet(true);
		Animation alpha = new AlphaAnimation(0.0f, 1.0f);
		Animation translate = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		set.addAnimation(translate);
		set.setFillAfter(true);
		set.setDuration(duration);
		return set;
	}

	/**
	 * Reverse of the show slide, from half the width back to 0.
	 */
	private static AnimationSet createHideAnimation(long duration) {
		AnimationSet set = new AnimationSet(true);
		Animation alpha = new AlphaAnimation(0.0f, 1.0f);
		Animation translate = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		set.addAnimation(translate);
		set.setFillAfter(true);
		set.setDuration(duration);
		return set;
	}


	/**
	 * A call during a running animation is ignored entirely and leaves checked unchanged.
	 */
	public final void toggle() {
		if (!animating) {
			if (!checked) {
				thumbView.setAnimation(createShowAnimation(150L));
				trackView.setAnimation(createShowAnimation(150L));
				checked = true;
			} else {
				thumbView.setAnimation(createHideAnimation(150L));
				trackView.setAnimation(createHideAnimation(150L));
				checked = false;
			}
			// Both animations share this listener, so the first to start sets animating and the
			// first to end clears it.
			thumbView.getAnimation().setAnimationListener(this);
			trackView.getAnimation().setAnimationListener(this);
			thumbView.getAnimation().startNow();
			trackView.getAnimation().startNow();
			invalidate();
		}
	}

	/**
	 * No animation or invalidation happens here; the views move on the next onLayout.
	 */
	public final void setChecked(boolean isChecked) {
		this.checked = isChecked;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		animating = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		animating = true;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		thumbView = (ImageView) findViewById(R.id.setting_slider_thumb);
		trackView = (ImageView) findViewById(R.id.setting_slider_track);
		needsSizing = true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Every layout pass re-applies the current state with zero-length animations, so the views
		// jump to the right end without visible motion.
		if (!checked) {
			thumbView.setAnimation(createHideAnimation(0L));
			trackView.setAnimation(createHideAnimation(0L));
			checked = false;
		} else {
			thumbView.setAnimation(createShowAnimation(0L));
			trackView.setAnimation(createShowAnimation(0L));
			checked = true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// trackView stays null until onFinishInflate finds it.
		if (trackView != null) {
			// measure child
			measureChild(trackView, widthMeasureSpec, heightMeasureSpec);

			childWidth = trackView.getMeasuredWidth();
			childHeight = trackView.getMeasuredHeight();

			if (needsSizing) {
				android.view.ViewGroup.LayoutParams param = trackView
						.getLayoutParams();
				// For example, a track measured 40 px wide becomes 2*40+14 = 94 px at its measured
				// height. This happens once, because needsSizing is then cleared.
				param.width = childWidth * 2 + 14;
				param.height = childHeight;
				trackView.setLayoutParams(param);
				needsSizing = false;
			}
		}
	}
}
