/*
 * Checks Cache.clear(pageId). Each CachedBitmap records the page that loaded it, and clearing one
 * page removes and recycles only that page's entries.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A closed page lets go of its images; images other pages hold stay cached. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	/**
	 * Wraps an 8x8 bitmap owned by pageId, stores it under key in the APP_LIST_SMALL table, and
	 * returns the wrapper.
	 */
	private static CachedBitmap cached(int pageId, String key) {
		CachedBitmap bitmap = new CachedBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), pageId, key,
				Cache.PIC_TYPE.APP_LIST_SMALL);
		Cache.put(Cache.PIC_TYPE.APP_LIST_SMALL, key, bitmap);
		return bitmap;
	}

	@Test
	public void clearingAPageDropsOnlyItsBitmaps() {
		// The cache is set up with the application before any put.
		Cache.init(RuntimeEnvironment.getApplication());
		CachedBitmap first = cached(1, "11");
		// The raw Bitmap is kept aside because the cache no longer hands it out after clear, and
		// its recycled flag is what shows it was freed.
		Bitmap firstBitmap = first.getBitmap();
		CachedBitmap second = cached(2, "12");

		Cache.clear(1);

		assertNull(Cache.get(Cache.PIC_TYPE.APP_LIST_SMALL, "11"));
		assertTrue(firstBitmap.isRecycled());
		assertSame(second, Cache.get(Cache.PIC_TYPE.APP_LIST_SMALL, "12"));
	}
}
