/*
 * All three fields are final and set once in the constructor, so a different holder needs a new
 * entry.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.util;

/**
 * One holder of a CachedBitmap: the page id and the view showing it (null before a view binds).
 */
final class CacheEntry
{
	final CachedBitmap owner;
	final int id;
	final Object view;

	CacheEntry(CachedBitmap owner, int id, Object view)
	{
		this.owner = owner;
		this.id = id;
		this.view = view;
	}
}
