/*
 * Holds a dialog flag, a title and a notice. The flag starts true and both texts start null.
 * PushExtMessage's constructor never fills this class, so its values come only from these setters.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

public class PushExtSpoilMessage {
	/** 是否显示弹窗提示为ture,反之为false */
	boolean isShowDialog = true;
	/** 弹窗提示标题 */
	String dialogTitle = null;
	/** 弹窗提示内容 */
	String dialogNotice = null;
	
	public boolean isShowDialog() {
		return isShowDialog;
	}
	public void setShowDialog(boolean isShowDialog) {
		this.isShowDialog = isShowDialog;
	}
	public String getDialogTitle() {
		return dialogTitle;
	}
	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}
	public String getDialogNotice() {
		return dialogNotice;
	}
	public void setDialogNotice(String dialogNotice) {
		this.dialogNotice = dialogNotice;
	}
}
