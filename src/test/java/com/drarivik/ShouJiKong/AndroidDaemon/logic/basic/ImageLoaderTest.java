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
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache.PIC_TYPE;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import stubs.market.MarketServer;

/** An app icon from the stand-in server is kept in the file cache and shown in its view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ImageLoaderTest.App.class)
public class ImageLoaderTest {

	/** The app object without the start-up work of DaemonApplication.onCreate. */
	public static class App extends DaemonApplication {
		@Override
		public void onCreate() {
			instance = this;
		}
	}

	@Test
	public void iconLandsInTheFileCacheAndItsView() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MarketServer server = new MarketServer(0);
		server.start();
		String url = server.getBaseUrl() + "img/logo/2.png";
		final ImageView view = new ImageView(context);
		CacheCallback callback = new CacheCallback() {
			@Override
			public void setListener(CachedBitmap bitmap) {
				bitmap.displayIn(view, 1);
			}

			@Override
			public Object getData() {
				return view;
			}

			@Override
			public boolean isLoaded() {
				return false;
			}
		};

		assertNull(ImageLoader.getInstance().loadImageById(1, url, 2, PIC_TYPE.APP_LIST_SMALL, callback, true));
		for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		server.stop();

		assertNotNull(view.getDrawable());
		assertTrue(ImageLoader.getInstance().getImageFile(PIC_TYPE.APP_LIST_SMALL, url).length() > 0);
		assertNotNull(ImageLoader.getInstance().loadImageById(1, url, 2, PIC_TYPE.APP_LIST_SMALL, callback, true));
	}
}
