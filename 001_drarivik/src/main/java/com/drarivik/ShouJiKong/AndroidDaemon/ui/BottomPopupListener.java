/*
 * Callbacks for the two options of BottomPopupWindow.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

/**
 * 弹窗的响应事件
 * */
public interface BottomPopupListener
{
	public void onOptionOne();
	public void onOptionTwo();
}
