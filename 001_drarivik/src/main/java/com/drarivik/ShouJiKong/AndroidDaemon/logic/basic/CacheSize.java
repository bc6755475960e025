/*
 * Mutable running byte total that callers share and update in place.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

public final class CacheSize
{
    public long totalSize;

    public CacheSize()
    {
        totalSize = 0L;
    }
}
