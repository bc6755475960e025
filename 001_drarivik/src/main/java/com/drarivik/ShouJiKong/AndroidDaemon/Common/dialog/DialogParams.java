/*
 * A plain holder with public fields. Texts left null and requestCode 0 are the defaults a caller
 * sets before showing the dialog.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog;

/**
 * What DialogUtil.showConfirmDialog shows, and what it hands back to the DialogCallback: extra
 * and requestCode.
 */
public class DialogParams {
	public String title = null;
	public String message = null;
	public String leftText = null;
	public String rightText = null;
	public ButtonStyle leftStyle = null;
	public ButtonStyle rightStyle = null;
	public Object extra = null;
	/**
	 * Returned unchanged to the callback, so a caller can tell apart several dialogs that share
	 * one callback.
	 */
	public int requestCode = 0;
}
