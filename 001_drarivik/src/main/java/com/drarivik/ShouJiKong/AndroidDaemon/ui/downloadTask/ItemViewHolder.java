/*
 * Tag object that keeps a recycled row's DownloadItemView.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

public final class ItemViewHolder
{
  DownloadItemView itemView;
}
