/*
 * Runs the ranking tab against LongListApp's longer catalog on a 360 by 640 dp screen. The test
 * waits for the first page and checks that topic rows sit among the app rows. It taps one app row
 * and one topic row and checks the parameters each opens. It then scrolls to load a second page,
 * opens the rising rank list through its switch, and taps that list's first row. Intents are read
 * from the launcher, which hosts the tab's activity through its LocalActivityManager.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.AppRunner;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.TopicBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ScreenRun;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailParam;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicAppActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicAppParam;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The ranking tab (request 15, with the tag list's topics among its rows) and its two rank lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreenRun.LongListApp.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopTenActivityTest {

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
	public void showsTheRanksWithTopicsPagesOnAndOpensAppsTopicsAndRankLists() throws Exception {
		MainTabActivity launcher = AppRunner.startProgram();
		launcher.findViewById(R.id.maintab_tab_topten).performClick();
		final TopTenActivity ranks = (TopTenActivity) launcher.getLocalActivityManager().getCurrentActivity();
		PullDownView pull = (PullDownView) ranks.findViewById(R.id.pull_refresh_list);
		final ListView list = pull.getListView(null);
		// The loop waits for at least 20 rows; the count of 22 below is those app rows plus the
		// two topic rows.
		ScreenRun.idleUntil("the first page", () -> ranks.adapter.getCount() >= 20);

		// The tag list's first topic sits after the tenth app, the other one after the page.
		assertEquals(22, ranks.adapter.getCount());
		// Adapter items 0 to 9 are the first ten apps, so item 10 is the first topic.
		assertTrue(ranks.adapter.getItem(10) instanceof TopicBean);
		ListAppBean first = (ListAppBean) ranks.adapter.getItem(0);
		// Rows show the rank and a dot before the name, so the first app reads "1." followed by
		// its name.
		assertTrue(AppRunner.visibleTexts(list).contains("1." + first.getName()));
		ScreenRun.screenshot(launcher.getWindow().getDecorView(), "ranking");

		// Row 0 of the list is the switch header.
		ScreenRun.tapRow(list, 1);
		AppDetailParam detail = (AppDetailParam) ScreenRun.started(launcher, AppDetailActivity.class).getSerializableExtra("SerializableParam");
		// The detail param reuses its fields here: the app id in position, the catalog in list
		// index, and the last update time in version name.
		assertEquals(first.getId(), detail.getPosition());
		assertEquals(first.getCatalog(), detail.getListIndex());
		assertEquals(first.getLastUpdateTime(), detail.getVersionName());

		TopicBean topic = (TopicBean) ranks.adapter.getItem(10);
		// List position 11 is adapter item 10, the topic, because of the header row.
		list.performItemClick(null, 11, 10);
		TopicAppParam topicParam = (TopicAppParam) ScreenRun.started(launcher, TopicAppActivity.class).getSerializableExtra("SerializableParam");
		assertEquals(topic.index, topicParam.getTopicId());
		assertEquals("Start here", topicParam.getTopicName());

		ScreenRun.scrollToEnd(pull);
		// A count above 22 means the second page was appended to the first rather than replacing
		// it.
		ScreenRun.idleUntil("the second page", () -> ranks.adapter.getCount() > 22);

		ranks.findViewById(3).performClick();
		Intent rankList = ScreenRun.started(launcher, ToptenBasicActivity.class);
		final ToptenBasicActivity rising = ScreenRun.open(ToptenBasicActivity.class, rankList);
		final ListView risingList = ((PullDownView) rising.findViewById(R.id.normalapp_pulldown_view)).getListView(null);
		// The adapter is null until the first response arrives, so both checks are needed before
		// the count is read.
		ScreenRun.idleUntil("the rising list", () -> risingList.getAdapter() != null && risingList.getAdapter().getCount() > 1);
		assertEquals(rising.getString(R.string.page_title_app_gun_rank), AppRunner.visibleTexts(rising.findViewById(R.id.tv_topic_title)).get(0));
		ScreenRun.screenshot(rising.getWindow().getDecorView(), "ranking_rising");
		ListAppBean risingFirst = (ListAppBean) risingList.getItemAtPosition(0);
		assertEquals(1, risingFirst.getCatalog());
		// This list has no header row, so position 0 is its first app.
		ScreenRun.tapRow(risingList, 0);
		ScreenRun.assertOpensDetail(rising, risingFirst.getId());
	}
}
