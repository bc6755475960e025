package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService;
import com.drarivik.ShouJiKong.AndroidDaemon.AppRunner;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Screen 15 from a tap on the detail's second screenshot: the full image of that page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppRunner.ServedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppOriginalImageActivityTest {

	private ServiceController<AppDaemonService> service;

	@BeforeClass
	public static void keepServerUrls() {
		AppRunner.saveServerUrls();
	}

	/**
	 * Singletons that outlive a test's application: the image queue (full of the last test's
	 * requests) and UiManager (its download receiver registered with the last application).
	 */
	@Before
	public void newSingletons() {
		ReflectionHelpers.setStaticField(FaceManager.class, "instance", null);
		ReflectionHelpers.setStaticField(UiManager.class, "instance", null);
	}

	/** Stopping the service ends its push thread, which would go on polling after the test. */
	@After
	public void stop() {
		service.destroy();
		AppRunner.restoreServerUrls();
	}

	@Test
	public void showsTheTappedScreenshotFull() throws Exception {
		Application app = AppRunner.application();
		AppRunner.allowEmbeddedActivities(app);
		service = AppRunner.startService(app);
		MainTabActivity launcher = AppRunner.startLauncher(app).get();
		AppDetailActivity detail = AppDetailActivityTest.openDetail(launcher, 3, "File Shelf");
		AppDetailActivityTest.waitFor(() -> detail.findViewById(R.id.content).getVisibility() == View.VISIBLE);

		((LinearLayout) detail.findViewById(R.id.details_screenshots)).getChildAt(1).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(AppOriginalImageActivity.class.getName(), intent.getComponent().getClassName());
		AppOriginalImageActivity original = Robolectric.buildActivity(AppOriginalImageActivity.class, intent).setup().get();

		assertEquals(1, original.currentIndex);
		assertEquals(3, original.holders.size());
		ImageView page = (ImageView) original.holders.get(1).thumb;
		AppDetailActivityTest.waitFor(() -> page.getDrawable() != null);
		AppRunner.writePng(original.getWindow().getDecorView(), new File("target/screens/original.png"));

		// A tap anywhere closes it.
		((View) page.getParent()).performClick();
		assertTrue(original.isFinishing());
	}
}
