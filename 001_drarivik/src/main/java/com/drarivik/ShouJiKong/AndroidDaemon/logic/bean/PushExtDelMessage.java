/*
 * Holds the delete action code and title read from "delAction" and "delTitle" for action 10301.
 * Fields that are not set stay 0 and null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

public class PushExtDelMessage {
	/** 删除应用动作 */		
	int DelAction;
	/** 删除通知标题 */
	String delTitle;
	
	public int getDelAction() {
		return DelAction;
	}
	public void setDelAction(int delAction) {
		DelAction = delAction;
	}
	public String getDelTitle() {
		return delTitle;
	}
	public void setDelTitle(String delTitle) {
		this.delTitle = delTitle;
	}
}
