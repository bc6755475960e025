/*
 * Runs the whole program from the launcher on a 360 by 640 dp screen with native graphics. It
 * checks that the first-run check opens the need list with five apps, that a row's button starts a
 * download, and that a second launcher start opens nothing. Server URLs are saved once for the
 * class. After each test the program is stopped and the URLs are put back, so changes don't carry
 * into later tests.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.AppRunner;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ScreenRun;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The need list (screen 16, request 19), opened by the launcher's first-run check (FeaturesMessageHandler). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreenRun.LongListApp.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NeedListActivityTest {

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
	public void theLauncherOpensItOnTheFirstRunOnlyAndItsButtonStartsADownload() throws Exception {
		// A phone on Wi-Fi with its storage mounted and few apps, the need list not yet shown.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Wi-Fi and mounted storage are set before startProgram, so they are in place when the
		// launcher's check reads them.
		ConnectivityManager network = (ConnectivityManager) AppRunner.application().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MainTabActivity launcher = AppRunner.startProgram();
		// Runs whatever the main looper has posted for up to one second. ScreenRun.started then
		// looks for the NeedListActivity intent the launcher produced.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent opened = ScreenRun.started(launcher, NeedListActivity.class);

		// Built from the launcher's own intent, so any extras it set reach the screen.
		final NeedListActivity need = ScreenRun.open(NeedListActivity.class, opened);
		final ListView list = ((PullDownView) need.findViewById(R.id.need_pulldownview)).getListView(null);
		// Waits for exactly five items. Texts are read only after that, once the rows exist.
		ScreenRun.idleUntil("the need list", () -> need.adapter.getCount() == 5);
		List<String> texts = AppRunner.visibleTexts(list);
		ListAppBean first = (ListAppBean) need.adapter.getItem(0);
		// Names are cut to eight characters.
		assertTrue(texts.toString(), texts.contains(first.getName().substring(0, 8) + "...") && texts.contains("Tools"));
		// The more button's text is formatted with the app count, 5 before any download.
		assertEquals(need.getString(R.string.need_update_all_ex, 5), need.moreButton.getText().toString());
		ScreenRun.screenshot(need.getWindow().getDecorView(), "need_list");

		// The first visible row's action starts a download for the first item. Afterwards the
		// download manager knows that item's id, and the count on the button drops from 5 to 4.
		list.getChildAt(0).findViewById(R.id.need_action).performClick();
		AppRunner.idle();
		assertNotNull(AppDownloadManager.getInstance().findDownloadInfo(first.getId()));
		assertEquals(need.getString(R.string.need_update_all_ex, 4), need.moreButton.getText().toString());

		// Started again, the launcher doesn't open it a second time.
		launcher.finish();
		// A second launcher on the same application gets one second of looper time and starts
		// nothing, so the first open is remembered across launcher starts.
		MainTabActivity again = AppRunner.startLauncher(AppRunner.application()).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
