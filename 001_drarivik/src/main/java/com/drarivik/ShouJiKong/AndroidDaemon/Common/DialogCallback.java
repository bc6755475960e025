/*
 * The single callback a dialog uses to report which button was pressed, along with the caller's
 * own data.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

/**
 * The button pressed in a DialogUtil dialog, with the dialog's DialogParams.extra and requestCode.
 */
public interface DialogCallback {
	public void onButtonClick(DialogUtil.ClickButton which, Object extra, int requestCode);
}
