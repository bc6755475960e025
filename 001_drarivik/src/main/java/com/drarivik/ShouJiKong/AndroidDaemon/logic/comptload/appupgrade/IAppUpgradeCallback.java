/*
 * Declares four callbacks that report a collection result, a map refresh, push info to save, and
 * an upgrade count.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade;

public abstract interface IAppUpgradeCallback
{
  public abstract void notifyCollectResult(boolean result);

  public abstract void notifyUpdateCurAppHashMap();

  public abstract void savePushInfo(int type, String info, boolean flag);

  public abstract void updateNumFromGetUpgradeChange(int num);
}
