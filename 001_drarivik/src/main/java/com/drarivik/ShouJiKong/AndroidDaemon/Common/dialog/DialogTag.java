/*
 * Pairs an arbitrary data object with the row button it belongs to.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog;

import android.widget.Button;

/** An item and its row button, carried through a dialog as DialogParams.extra. */
public class DialogTag {
	public Object data;
	public Button button;
}
