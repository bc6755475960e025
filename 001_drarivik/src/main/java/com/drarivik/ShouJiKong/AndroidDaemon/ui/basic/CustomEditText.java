/*
 * EditText that offers a Done action on the keyboard and hides the soft keyboard whenever an Enter
 * key event passes through dispatchKeyEvent.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Custom EditText，实现回车自动收起键盘
 */
public class CustomEditText extends EditText {

	public CustomEditText(final Context context) {
		super(context);
		
		setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	public CustomEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
		setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	public CustomEditText(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		
		setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Both the down and the up Enter event hide the keyboard, and the event still reaches the
	    // superclass so normal handling continues. HIDE_NOT_ALWAYS leaves a keyboard that was
	    // forced open.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
	        InputMethodManager manager = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        if (manager != null) {
	            manager.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        }
	    }
	    return super.dispatchKeyEvent(event);
	}
}
