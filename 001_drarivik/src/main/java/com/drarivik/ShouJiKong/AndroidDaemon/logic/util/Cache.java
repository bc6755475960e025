/*
 * Keeps decoded bitmaps in one static, access-ordered map whose keys join the picture type and a
 * caller key. put adds an entry and then trims the map against a byte budget set by init. release
 * and clear drop a page's holds and remove an entry when removeEntries reports true. Every public
 * method shares the map, so each one is synchronized.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Memory cache of decoded images by type and key. A page's hold on a bitmap is an entry in the
 * CachedBitmap; a bitmap no page holds is recycled when its page goes or memory runs short.
 */
public final class Cache
{
	public static enum PIC_TYPE
	{
		APP_DETAIL, APP_LIST_SMALL, APP_RECOMMENDATION, APP_TAG, CATALOG, CATALOG_TAG, LOCAL_APP_ICON,
		APP_ORIGINAL, PUSHRECORD_ICON, TOPTEN_ITEM_ICON, SPOIL_ICON
	}

	/** In access order, so the least recently used bitmap comes first. */
	private static final LinkedHashMap<String, CachedBitmap> bitmaps = new LinkedHashMap<String, CachedBitmap>(16, 0.75f, true);

	/**
	 * The default budget is 8 MiB (8388608 bytes), used until init runs.
	 */
	private static long maxBytes = 8L * 1024 * 1024;

	/** 初始化缓存系统: an eighth of the app's memory class. */
	public static synchronized void init(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// For example, a memory class of 64 gives 8 MiB and a memory class of 32 gives 4 MiB; the
		// long literals keep the product in long.
		maxBytes = am.getMemoryClass() * 1024L * 1024L / 8;
	}

	private static String keyOf(PIC_TYPE type, String key)
	{
		// For example, APP_DETAIL with key 42 becomes APP_DETAIL/42, and the same key under
		// another type is a separate entry.
		return type + "/" + key;
	}

	public static synchronized CachedBitmap get(PIC_TYPE type, String key)
	{
		// In an access-ordered map, get moves the entry to the end and counts as a structural
		// change, so even reads need the lock.
		return bitmaps.get(keyOf(type, key));
	}

	public static synchronized void put(PIC_TYPE type, String key, CachedBitmap bitmap)
	{
		bitmaps.put(keyOf(type, key), bitmap);
		// The new entry is now the most recent, so trim reaches it last.
		trim();
	}

	public static synchronized void remove(PIC_TYPE type, String key)
	{
		bitmaps.remove(keyOf(type, key));
	}

	/** Drops pageId's hold on one bitmap; one that nothing holds any more is recycled. */
	public static synchronized void release(int pageId, PIC_TYPE type, String key)
	{
		String k = keyOf(type, key);
		CachedBitmap bitmap = bitmaps.get(k);
		if (bitmap != null && bitmap.removeEntries(pageId))
		{
			bitmap.recycleIfUnused();
			bitmaps.remove(k);
		}
	}

	/** Drops every hold of a closed page. */
	public static synchronized void clear(int pageId)
	{
		Iterator<CachedBitmap> it = bitmaps.values().iterator();
		while (it.hasNext())
		{
			CachedBitmap bitmap = it.next();
			if (bitmap.removeEntries(pageId))
			{
				bitmap.recycleIfUnused();
				it.remove();
			}
		}
	}

	/** Past the budget, recycles the least recently used bitmaps that no page holds. */
	private static void trim()
	{
		long total = 0;
		for (CachedBitmap bitmap : bitmaps.values())
		{
			total += (long) bitmap.getRowBytes() * bitmap.getHeight();
		}
		Iterator<CachedBitmap> it = bitmaps.values().iterator();
		while (total > maxBytes && it.hasNext())
		{
			CachedBitmap bitmap = it.next();
			long size = (long) bitmap.getRowBytes() * bitmap.getHeight();
			bitmap.recycleIfUnused();
			// Only a bitmap whose getBitmap() is null after recycleIfUnused is dropped and
			// subtracted. Held bitmaps stay and still count, so the total can remain above the
			// budget once the iterator runs out.
			if (bitmap.getBitmap() == null)
			{
				it.remove();
				total -= size;
			}
		}
	}
}
