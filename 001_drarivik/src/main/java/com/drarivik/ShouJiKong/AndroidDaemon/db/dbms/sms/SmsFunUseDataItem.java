/*
 * Holds one SMS function usage record as three ints (function type, use count and time), readable
 * both as public fields and through the ISmsFunUseDataItem getters and setters.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.sms;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.ISmsFunUseDataItem;

public class SmsFunUseDataItem implements ISmsFunUseDataItem
{
    /**
     * -1 marks an unset function type; the no-argument constructor leaves it there, while count
     * and time start at 0.
     */
    public int mFunType = -1;
    public int mUseNum = 0;
    public int mTime = 0;

    public SmsFunUseDataItem()
    {
    }

    public SmsFunUseDataItem(final int iFunType,
                             final int iUseNum,
                             final int iTime)
    {
        mFunType = iFunType;
        mUseNum = iUseNum;
        mTime = iTime;
    }

    @Override
    public int getmFunType()
    {
        return mFunType;
    }

    @Override
    public void setmFunType(int mFunType)
    {
        this.mFunType = mFunType;
    }

    @Override
    public int getmUseNum()
    {
        return mUseNum;
    }

    @Override
    public void setmUseNum(int mUseNum)
    {
        this.mUseNum = mUseNum;
    }

    @Override
    public int getmTime()
    {
        return mTime;
    }

    @Override
    public void setmTime(int mTime)
    {
        this.mTime = mTime;
    }
}
