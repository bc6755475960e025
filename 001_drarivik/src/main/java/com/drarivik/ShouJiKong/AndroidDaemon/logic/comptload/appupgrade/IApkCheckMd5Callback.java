package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade;

/**
 * Passed to the loaded class through setApkCheckMd5CallbackIter; the beans come as the loaded
 * class's own objects.
 */
public interface IApkCheckMd5Callback
{
  public void requestApkMd5Check(Object bean, boolean pri);

  public void isOverDone();

  public void addToSysList(Object bean);

  public void allFinished();
}
