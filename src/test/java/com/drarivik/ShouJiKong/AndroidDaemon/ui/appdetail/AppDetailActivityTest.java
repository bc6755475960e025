/*
 * Drives the app detail screen in AppRunner's served application. Each test gets fresh singletons
 * and a launched program, opens a detail the way a list row does, and waits on the main looper for
 * the content or error view. The first test checks the fields, screenshots, related apps, the
 * intent a related app opens, and a download over Wi-Fi with a mounted card. The second checks
 * that an unknown id ends on the retry layout. Server URLs are saved once per class and restored
 * after each test, so every test starts from the same settings.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.AppRunner;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ItemInfoBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Screen 1 for app 3 of the stand-in's data, opened through UiManager with the param a list row
 * builds; then screen 15 from its second screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppRunner.ServedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppDetailActivityTest {

	/**
	 * Started fresh for each test, and passed to UiManager as the host that records started
	 * intents.
	 */
	private MainTabActivity launcher;

	@BeforeClass
	public static void keepServerUrls() {
		AppRunner.saveServerUrls();
	}

	@Before
	public void start() {
		// Comes before startProgram so that the program's singletons belong to this test's
		// application.
		AppRunner.newSingletons();
		launcher = AppRunner.startProgram();
	}

	@After
	public void stop() {
		AppRunner.stopProgram();
		AppRunner.restoreServerUrls();
	}

	/** Screen 1 for an app as NormalAppAdapter opens it. */
	static AppDetailActivity openDetail(MainTabActivity from, int id, String name) {
		AppDetailParam param = new AppDetailParam();
		// The app id goes into position, and the name is passed as the icon URL; the test below
		// checks position as the id.
		param.setPosition(id);
		param.setIconUrl(name);
		param.setPicType(Cache.PIC_TYPE.APP_LIST_SMALL);
		UiManager.getInstance().startActivity(1, 1, param, null, from);
		// Robolectric only records the started intent, so the detail is built directly from it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
	}

	private static String text(AppDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheAppAndStartsItsDownload() throws Exception {
		AppDetailActivity detail = openDetail(launcher, 3, "File Shelf");
		// The content view becomes visible only after the detail has loaded, so reading fields
		// earlier would see empty text.
		assertTrue(AppRunner.idleUntil(() -> detail.findViewById(R.id.content).getVisibility() == View.VISIBLE));

		assertEquals("File Shelf", text(detail, R.id.app_name));
		// The version text begins with a space.
		assertEquals(" 3.2.0", text(detail, R.id.version));
		// The button label carries the size in full-width parentheses, and the install label later
		// keeps the same size.
		assertEquals("下载（2.5M）", text(detail, R.id.download_btn_title));
		assertEquals("Copy, move, zip and share files on the phone and the memory card.", text(detail, R.id.app_intro));
		assertEquals(3, ((LinearLayout) detail.findViewById(R.id.details_screenshots)).getChildCount());

		// The related apps of the same catalog, none of them installed.
		GridView related = (GridView) detail.findViewById(R.id.app_detail_relative_listview);
		assertTrue(AppRunner.idleUntil(() -> related.getVisibility() == View.VISIBLE));
		assertTrue(related.getAdapter().getCount() > 0);
		ImageView icon = (ImageView) detail.findViewById(R.id.app_detail_icon);
		assertTrue(AppRunner.idleUntil(() -> icon.getDrawable() != null));
		// Scrolls to the top so the screenshot shows the header rather than wherever layout left
		// the scroll view.
		detail.findViewById(R.id.details_scroll).scrollTo(0, 0);
		AppRunner.writePng(detail.getWindow().getDecorView(), new File("target/screens/detail.png"));

		// A related app opens its own detail: its id, and the row as the position.
		ItemInfoBean first = (ItemInfoBean) related.getAdapter().getItem(0);
		related.performItemClick(null, 0, 0);
		AppDetailParam next = (AppDetailParam) shadowOf(detail).getNextStartedActivity()
				.getSerializableExtra("SerializableParam");
		assertEquals(first.getCode(), next.getPosition());
		// The related app's param carries page count 1.
		assertEquals(1, next.getPageCount());

		// With a memory card, on Wi-Fi, the download runs at once; the button then offers to install.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		detail.findViewById(R.id.download_button).performClick();
		// One idle pass lets the click's posted work update the state label before it is read.
		AppRunner.idle();
		assertEquals(detail.getString(R.string.detail_state_downloading), text(detail, R.id.im_state));
		// The button switches to the install label once the download has finished.
		assertTrue(AppRunner.idleUntil(() -> text(detail, R.id.download_btn_title).equals(detail.getString(R.string.detail_button_install) + "（2.5M）")));
	}

	/** A detail the server doesn't serve replaces the loading view with the retry layout. */
	@Test
	public void failedDetailShowsTheRetryLayout() throws Exception {
		// 999 is an id that the served data does not hold, so loading the detail fails.
		AppDetailActivity detail = openDetail(launcher, 999, "Missing");
		assertTrue(AppRunner.idleUntil(() -> detail.findViewById(R.id.error).getVisibility() == View.VISIBLE));
		// The loading view is made INVISIBLE, not GONE, when the error shows.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.loading).getVisibility());
	}
}
