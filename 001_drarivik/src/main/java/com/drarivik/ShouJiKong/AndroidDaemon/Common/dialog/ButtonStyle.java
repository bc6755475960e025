/*
 * Holds a button's text colour list and background drawable. Both start null, because the
 * constructor reads nothing from params.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/**
 * Text colour and background of one dialog button; DialogUtil.applyButtonStyle fills them.
 */
public class ButtonStyle {
	public ColorStateList textColor;
	public Drawable background;

	public ButtonStyle(DialogParams params) {
	}
}
