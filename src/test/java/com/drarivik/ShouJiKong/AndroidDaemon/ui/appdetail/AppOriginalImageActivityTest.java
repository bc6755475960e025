/*
 * Opens the detail of app 3 through AppDetailActivityTest.openDetail, taps its second screenshot,
 * and builds the full-image screen from the intent that tap started. It checks that the screen
 * starts on index 1 of three pages, waits for that page's image, writes a screenshot, and taps the
 * page's parent to close it. Singletons and the program are made inside the test itself, and stop
 * tears them down and restores the server URLs.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.AppRunner;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;

import java.io.File;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Screen 15 from a tap on the detail's second screenshot: the full image of that page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppRunner.ServedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppOriginalImageActivityTest {

	@BeforeClass
	public static void keepServerUrls() {
		AppRunner.saveServerUrls();
	}

	@After
	public void stop() {
		AppRunner.stopProgram();
		AppRunner.restoreServerUrls();
	}

	@Test
	public void showsTheTappedScreenshotFull() throws Exception {
		AppRunner.newSingletons();
		MainTabActivity launcher = AppRunner.startProgram();
		AppDetailActivity detail = AppDetailActivityTest.openDetail(launcher, 3, "File Shelf");
		assertTrue(AppRunner.idleUntil(() -> detail.findViewById(R.id.content).getVisibility() == View.VISIBLE));

		((LinearLayout) detail.findViewById(R.id.details_screenshots)).getChildAt(1).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(AppOriginalImageActivity.class.getName(), intent.getComponent().getClassName());
		AppOriginalImageActivity original = Robolectric.buildActivity(AppOriginalImageActivity.class, intent).setup().get();

		assertEquals(1, original.currentIndex);
		// One holder per screenshot, matching the three the detail shows.
		assertEquals(3, original.holders.size());
		ImageView page = (ImageView) original.holders.get(1).thumb;
		// The image arrives asynchronously, so the test idles until the page has a drawable.
		assertTrue(AppRunner.idleUntil(() -> page.getDrawable() != null));
		AppRunner.writePng(original.getWindow().getDecorView(), new File("target/screens/original.png"));

		// A tap anywhere closes it.
		((View) page.getParent()).performClick();
		// isFinishing is true right after the click, so the tap has called finish.
		assertTrue(original.isFinishing());
	}
}
