/*
 * Links one download row's icon view to a bitmap cache request. The cache gets the view from
 * getData and asks isLoaded. It hands a bitmap to setListener, which passes it to the icon
 * together with the bean id and row position.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.CacheCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

final class AppIconLoadCallback
  implements CacheCallback
{
  private AppIconImageView icon;
  final DownloadItemView itemView;
  private ListAppBean bean;
  private int position = -1;

  public AppIconLoadCallback(DownloadItemView paramDownloadItemView, AppIconImageView paramAppIconImageView, ListAppBean paramListAppBean, int paramInt)
  {
    this.itemView = paramDownloadItemView;
    this.icon = paramAppIconImageView;
    this.bean = paramListAppBean;
    this.position = paramInt;
  }

  @Override
  public final Object getData()
  {
    return this.icon;
  }

  @Override
  public final void setListener(CachedBitmap paramCachedBitmap)
  {
    // A null bitmap is ignored, which leaves the icon as it was.
    if (paramCachedBitmap != null)
      this.icon.setCachedBitmap(this.bean.getId(), paramCachedBitmap, this.position);
  }

  @Override
  public final boolean isLoaded()
  {
    return this.bean.getId() == this.icon.getId();
  }
}
