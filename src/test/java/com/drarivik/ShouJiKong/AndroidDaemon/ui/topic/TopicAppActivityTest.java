/*
 * Walks the launcher into the catalog tab's topic list and waits until more than two topic rows
 * have loaded, checking two topic names are shown. It then taps the second row and checks that the
 * intent it starts carries a TopicAppParam for topic 2, "Offline fun". It opens TopicAppActivity
 * with that same intent, waits for five apps, checks the topic's name, description and first app
 * are visible, and taps that app to open its detail. Server URLs are saved once per class and
 * restored after each test, once the program has stopped.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.AppRunner;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ScreenRun;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.CatalogActivity;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The catalog tab's topics (request 14) and a topic's apps (10). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreenRun.LongListApp.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicAppActivityTest {

	@BeforeClass
	public static void keepServerUrls() {
		// Taken once before any test; stop restores them after each test, so every test begins
		// from the same URLs.
		AppRunner.saveServerUrls();
	}

	@After
	public void stop() {
		AppRunner.stopProgram();
		AppRunner.restoreServerUrls();
	}

	@Test
	public void showsTheTopicsAndATopicsApps() throws Exception {
		MainTabActivity launcher = AppRunner.startProgram();
		launcher.findViewById(R.id.maintab_tab_catalog).performClick();
		// The catalog screen runs inside the tab host's LocalActivityManager, so after the tab
		// click it is the current activity there; the cast depends on that.
		final CatalogActivity catalogs = (CatalogActivity) launcher.getLocalActivityManager().getCurrentActivity();
		catalogs.findViewById(R.id.more_tab).performClick();
		final PullDownView tags = (PullDownView) catalogs.findViewById(R.id.tag_catalog_grid_view);
		// The null check sits inside the wait so a missing view only fails the wait, not the
		// lambda; more than two rows means the server's topics have arrived.
		ScreenRun.idleUntil("the topics", () -> tags != null && tags.getListView(null).getCount() > 2);
		List<String> texts = AppRunner.visibleTexts(tags);
		assertTrue(texts.toString(), texts.contains("Start here") && texts.contains("Offline fun"));
		ScreenRun.screenshot(launcher.getWindow().getDecorView(), "catalog_topics");

		// The asserts below tie row 1 to the topic with id 2, so reordering the topic data breaks
		// this test.
		ScreenRun.tapRow(tags.getListView(null), 1);
		Intent opened = ScreenRun.started(launcher, TopicAppActivity.class);
		TopicAppParam param = (TopicAppParam) opened.getSerializableExtra("SerializableParam");
		assertEquals(2, param.getTopicId());
		assertEquals("Offline fun", param.getTopicName());

		// The captured intent is reused so the activity receives the same serialized param the tap
		// produced.
		final TopicAppActivity topic = ScreenRun.open(TopicAppActivity.class, opened);
		PullDownView pull = (PullDownView) topic.findViewById(R.id.top_list);
		final ListView list = pull.getListView(null);
		// Waits on the adapter's count of five apps; the ListView holds one row more, which is why
		// position 1 is read below.
		ScreenRun.idleUntil("the topic's apps", () -> topic.adapter.getCount() == 5);
		texts = AppRunner.visibleTexts(topic.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Offline fun") && texts.contains("Games and tools that need no network"));
		ScreenRun.screenshot(topic.getWindow().getDecorView(), "topic");
		// Row 0 of the list is the topic's description.
		ListAppBean first = (ListAppBean) list.getItemAtPosition(1);
		// The first app's name must be on screen, so its row fits above the fold at the configured
		// 360x640dp size.
		assertTrue(texts.contains(first.getName()));
		ScreenRun.tapRow(list, 1);
		// Tapping position 1 must open the detail of the same app whose bean was read from that
		// position.
		ScreenRun.assertOpensDetail(topic, first.getId());
	}
}
