/*
 * Callback contract through which UpgradeController reports each integer state with its info.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.UpgradeInfo;

public interface UpgradeListener {


    public int getState();

    public void onUpgradeStateChanged(int state, UpgradeInfo info);
}
