/*
 * Holds a function type, use count and time as public ints that the ISmsFunUseDataItem getters and
 * setters read and write directly.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.smsfunuse;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.ISmsFunUseDataItem;

public final class SmsFunUseData implements ISmsFunUseDataItem {
	/**
	 * -1 until a type is set; count and time start at 0.
	 */
	public int funType = -1;
	public int useNum = 0;
	public int time = 0;

	@Override
	public final int getmFunType() {
		return funType;
	}

	@Override
	public final int getmTime() {
		return time;
	}

	@Override
	public final int getmUseNum() {
		return useNum;
	}

	@Override
	public final void setmFunType(int pmFunType) {
		funType = pmFunType;
	}

	@Override
	public final void setmTime(int pmTime) {
		time = pmTime;
	}

	@Override
	public final void setmUseNum(int pmUseNum) {
		useNum = pmUseNum;
	}

}
