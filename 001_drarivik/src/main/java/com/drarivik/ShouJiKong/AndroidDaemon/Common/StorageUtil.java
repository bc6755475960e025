/*
 * Reports whether external storage state is exactly "mounted", so read-only mounts count as
 * unavailable.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.os.Environment;

/**
 * Checks external storage availability.
 */
public final class StorageUtil
{
  public static boolean isExternalStorageMounted()
  {
    return "mounted".equals(Environment.getExternalStorageState());
  }
}
