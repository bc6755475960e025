/*
 * Plain holder for one picture cache request: type, url, size, callback, load flags, priority,
 * path and bytes. The constructor sets status and priority to -1 and leaves the rest empty or
 * false.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache.PIC_TYPE;

public final class CacheItem
{

	public PIC_TYPE picType;
	public int status;
	public String url;
	public CacheCallback callback;
	public int width;
	public int height;
	public boolean loaded;
	public boolean fromNetwork;
	public int priority;
	public String path;
	public byte data[];

	public CacheItem()
	{
	    status = -1;
	    url = null;
	    callback = null;
	    width = 0;
	    height = 0;
	    loaded = false;
	    fromNetwork = false;
	    priority = -1;
	    path = null;
	    data = null;
	}
}
