/*
 * Declares callbacks that supply display texts and post notifications. sendUpgradeNumNotification
 * is overloaded, taking either an int count or a boolean flag as its third argument. The text
 * getters return Object, so callers must cast to whatever type the implementation returns.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade;

import java.util.ArrayList;

public abstract interface IAppUpgradePopCallback
{
  public abstract Object getNoUpgradeAppText();

  public abstract Object getNorUpgradePopContent(int first, int second, ArrayList list);

  public abstract Object getUpgradDengText();

  public abstract Object getUpgradeAppsText();

  public abstract Object getUpgradeCanText();

  public abstract Object getWifiUpgradeStarAppText();

  public abstract Object getWifiUpgradeText();

  public abstract void sendUpgradeNumNotification(CharSequence title, CharSequence content, int num);

  public abstract void sendUpgradeNumNotification(CharSequence title, CharSequence content, boolean flag);

  public abstract void upgradeAppNotification(String title, String content, String extra);
}
