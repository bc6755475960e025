/*
 * Lets a list ask for a row's kind and fill a section header view.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.view.View;

public abstract interface ItemViewBinder
{
  public abstract int getViewKind(int paramInt);

  public abstract void bindSectionView(View paramView, int paramInt);
}
