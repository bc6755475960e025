/*
 * Opens the catalog tab on LongListApp's catalog and waits for the game page and the app page to
 * show named catalogs. It taps the Tools entry of the app page and checks the subcatalog param,
 * then builds the subcatalog screen from that intent. There it waits for the first page of apps,
 * taps the first row, and scrolls to the end to load more. shows reads each page's list from the
 * pager adapter's fragments and serves as the condition for those waits.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.AppRunner;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ScreenRun;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The catalog tab's game and app catalogs (requests 13, 25) and a subcatalog's apps (20). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreenRun.LongListApp.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogActivityTest {

	@BeforeClass
	public static void keepServerUrls() {
		AppRunner.saveServerUrls();
	}

	@After
	public void stop() {
		AppRunner.stopProgram();
		AppRunner.restoreServerUrls();
	}

	private static boolean shows(CatalogActivity catalogs, int page, String name) {
		// listView stays null until the fragment has built its view, so the null check keeps the
		// wait polling instead of throwing.
		ListView list = catalogs.pagerAdapter.fragments.get(page).listView;
		return list != null && AppRunner.visibleTexts(list).contains(name);
	}

	@Test
	public void showsTheCatalogsAndASubcatalogsAppsPageByPage() throws Exception {
		MainTabActivity launcher = AppRunner.startProgram();
		launcher.findViewById(R.id.maintab_tab_catalog).performClick();
		final CatalogActivity catalogs = (CatalogActivity) launcher.getLocalActivityManager().getCurrentActivity();
		ScreenRun.idleUntil("the game catalogs", () -> shows(catalogs, 0, "Puzzle"));

		// The app page fills only after its tab is tapped.
		catalogs.findViewById(R.id.app_tab).performClick();
		ScreenRun.idleUntil("the app catalogs", () -> shows(catalogs, 1, "Social"));
		ListView apps = catalogs.pagerAdapter.fragments.get(1).listView;
		ScreenRun.screenshot(launcher.getWindow().getDecorView(), "catalog");

		// The Tools label sits inside child 0 of the app page's list, and the click goes to that
		// label, not to the row.
		TextView tools = (TextView) apps.getChildAt(0).findViewById(R.id.secondicon_game_name);
		assertEquals("Tools", tools.getText().toString());
		tools.performClick();
		Intent opened = ScreenRun.started(launcher, SubcatalogActivity.class);
		SubCatalogParam param = (SubCatalogParam) opened.getSerializableExtra("SerializableParam");
		// Tools is subcatalog 11 of catalog 1 in the served data.
		assertEquals(11, param.getSubCatalog());
		assertEquals(1, param.getCatalog());

		SubcatalogActivity tools2 = ScreenRun.open(SubcatalogActivity.class, opened);
		final PullDownView pull = (PullDownView) tools2.findViewById(R.id.main_pull_refresh_view);
		final ListView list = pull.getListView(null);
		// The adapter is null until the first response sets it.
		ScreenRun.idleUntil("the subcatalog's apps", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 20);
		ScreenRun.screenshot(tools2.getWindow().getDecorView(), "subcatalog");
		ListAppBean first = (ListAppBean) list.getItemAtPosition(0);
		assertEquals("Tools", first.getSubCatalogName());
		assertTrue(AppRunner.visibleTexts(list).contains(first.getName()));
		ScreenRun.tapRow(list, 0);
		ScreenRun.assertOpensDetail(tools2, first.getId());

		// The count is taken before scrolling, so the wait below checks that the list grew rather
		// than testing a fixed size.
		final int shown = list.getAdapter().getCount();
		ScreenRun.scrollToEnd(pull);
		ScreenRun.idleUntil("the second page", () -> list.getAdapter().getCount() > shown);
	}
}
