/*
 * Receives the chosen menu item as a number; ActionPopupWindow passes 1, 2 or 3.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

public interface ActionChoiceListener
{
	/**
	 * 执行动作, parameter: 点击菜单的指定项
	 */
	public void onChoice(int parameter);
}
