/*
 * Receives a list row's position and an action code.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

public abstract interface OnListActionListener
{
  public abstract void onListAction(int paramInt1, int paramInt2);
}
