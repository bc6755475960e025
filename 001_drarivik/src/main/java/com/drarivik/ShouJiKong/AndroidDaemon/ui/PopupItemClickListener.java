/*
 * Click handler for one BottomPopupWindow option. It dismisses the popup at once and reports
 * through KInfocReporter: 1 or 2 by the owner's reversed flag, then 2 for action 1 or 3 for action
 * 2. It then calls onOptionOne or onOptionTwo on the owner's listener. Any other action only
 * dismisses.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.view.View;

import com.drarivik.common.kinfoc.KInfocReporter;

final class PopupItemClickListener implements View.OnClickListener
{
	final BottomPopupWindow owner;
	/**
	 * 1 or 2, from the owner's mode constants.
	 */
	int action;

	/** 构造函数里传进来PopupItemClickListener的目标对象*/
	public PopupItemClickListener(BottomPopupWindow owner, int action)
	{
		this.owner  = owner;    // 目标对象
		this.action = action;   // 当前功能
	}

	@Override
	public final void onClick(View v)
	{
		// Dismisses directly rather than through hide, so there is no exit animation and no report
		// with second argument 0.
		owner.popupWindow.dismiss();

		switch (action)
		{
		case 1:
			KInfocReporter.reportMenu(owner.reversed ? 1 : 2, 2);
			// setListener must have been called on the owner before any option is clicked.
			owner.listener.onOptionOne();
			break;
		case 2:
			KInfocReporter.reportMenu(owner.reversed ? 1 : 2, 3);
			owner.listener.onOptionTwo();
			break;
		default:
			break;
		}
	}

}
