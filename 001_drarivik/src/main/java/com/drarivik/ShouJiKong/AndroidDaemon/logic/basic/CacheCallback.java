/*
 * Callback contract for a cached picture: takes a CachedBitmap listener and exposes its data and
 * loaded state.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;

public interface CacheCallback
{
	void setListener(CachedBitmap p);
	
	Object getData();
	
	/**
	 * whether loaded or not
	 */
	boolean isLoaded();
}
