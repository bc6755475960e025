/*
 * Single-method callback that receives AnimationParams to start an animation.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParams;

public interface AppActionCallback
{
	void startAnimation(AnimationParams params);
}
