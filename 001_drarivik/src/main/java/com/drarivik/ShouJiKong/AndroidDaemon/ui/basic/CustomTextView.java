/*
 * Only passes both constructors on to TextView and overrides nothing, so any link or tap handling
 * comes from the page that sets the view up.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The detail page's description: a TextView whose links the page opens itself and whose taps
 * elsewhere expand or collapse it.
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
