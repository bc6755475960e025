/*
 * Pairs a button with an int network type code in two public fields.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog;

import android.widget.Button;

/** A button and the network type, carried through a dialog as DialogParams.extra. */
public class DialogTag2 {
	public Button button;
	public int networkType;
}
