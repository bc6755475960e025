package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade;

import java.util.ArrayList;

/**
 * Passed to the loaded class through setAppUpgradeNetDataIter: the queue of upgrade requests.
 */
public interface IAppUpgradeNetDataCallback
{
  public void pause();

  public void resume();

  public void postAppUpdReq(ArrayList<Object> request);
}
