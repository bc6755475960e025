/*
 * Loads one app icon from the market server through ImageLoader, with a callback that shows the
 * bitmap in an ImageView. The test idles the main looper until the view has a drawable. It then
 * checks that the icon file is cached and that a second load is answered at once. External storage
 * is mounted with registered free space, and the network is set to Wi-Fi, before the request is
 * made.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.StandInNet;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache.PIC_TYPE;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import stubs.market.MarketServer;

/** An app icon from the stand-in server is kept in the file cache and shown in its view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DaemonApplication.class)
public class ImageLoaderTest {
	private static MarketServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInNet.start();
	}

	@AfterClass
	public static void restore() {
		StandInNet.restore();
	}

	/**
	 * Results that earlier tests left in flight never come back once the main looper is reset, and
	 * their slots stay taken in the FaceManager they share; each test starts with a new one.
	 */
	@Before
	public void freshManager() {
		// The field name must match FaceManager's private static field, or setStaticField throws.
		ReflectionHelpers.setStaticField(FaceManager.class, "instance", null);
	}

	@Test
	public void iconLandsInTheFileCacheAndItsView() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100000 total, free and available blocks for the external directory, so a
		// free-space check finds room for the cache.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		String url = server.getBaseUrl() + "img/logo/2.png";
		final ImageView view = new ImageView(context);
		CacheCallback callback = new CacheCallback() {
			@Override
			public void setListener(CachedBitmap bitmap) {
				// Called with the loaded bitmap; putting it into the view is what ends the wait
				// loop below.
				bitmap.displayIn(view, 1);
			}

			@Override
			public Object getData() {
				// Hands the target view back to the loader.
				return view;
			}

			@Override
			public boolean isLoaded() {
				// Always false, so the loader never treats this request as already served.
				return false;
			}
		};

		// The first call returns null because the icon is not cached yet; the bitmap arrives later
		// through the callback.
		assertNull(ImageLoader.getInstance().loadImageById(1, url, 2, PIC_TYPE.APP_LIST_SMALL, callback, true));
		// Up to 200 rounds of idling and a 50 ms sleep, about 10 seconds.
		for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		assertNotNull(view.getDrawable());
		// After the download the file cache holds a non-empty file for this URL.
		assertTrue(ImageLoader.getInstance().getImageFile(PIC_TYPE.APP_LIST_SMALL, url).length() > 0);
		// The same id and URL now return a cached bitmap at once instead of null.
		assertNotNull(ImageLoader.getInstance().loadImageById(1, url, 2, PIC_TYPE.APP_LIST_SMALL, callback, true));
	}
}
