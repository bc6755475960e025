package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

/**
 * One SMS function use count; SmsFunUseDataItem and SmsFunUseDataItemAdapter implement it.
 */
public interface ISmsFunUseDataItem {
	int getmFunType();
	int getmTime();
	int getmUseNum();
	void setmFunType(int mFunType);
	void setmTime(int mTime);
	void setmUseNum(int mUseNum);
}
