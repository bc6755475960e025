/*
 * Starts the program and checks the home tab it opens. The list fills past twenty rows and its
 * card header gets children, the label and the first app show, and tapping that app opens its
 * detail. Scrolling to the end must then ask for the next page and add its apps. URLs saved once
 * for the class are put back after each test.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.AppRunner;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecordListBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ScreenRun;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The home tab as the launcher opens it: the home blocks (request 6) and the list (11). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreenRun.LongListApp.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendationAppActivityTest {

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
	public void showsTheBlocksAndTheListAndOpensTheTappedApp() throws Exception {
		MainTabActivity launcher = AppRunner.startProgram();
		// The home screen is found as the launcher's current local activity, not as a separately
		// started activity.
		final RecommendationAppActivity home = (RecommendationAppActivity) launcher.getLocalActivityManager().getCurrentActivity();
		PullDownView pull = (PullDownView) home.findViewById(R.id.d_pulldown_id);
		final ListView list = pull.getListView(null);
		// Both parts are needed: the count shows the list came back, and the children of the
		// header card at row 0 show the home blocks loaded.
		ScreenRun.idleUntil("the home list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 20
				&& ((CustomCardHeardView) list.getChildAt(0)).getChildCount() > 0);

		// The label row comes first, then push records (if any came) and the apps, newest first.
		List<String> texts = AppRunner.visibleTexts(home.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains(home.getString(R.string.recommend_apps)));
		// Starts at row 1, past the header, and steps over push records and tag rows to the first
		// plain app.
		int row = 1;
		while (list.getItemAtPosition(row) instanceof PushRecordListBean || ((ListAppBean) list.getItemAtPosition(row)).isTag()) {
			row++;
		}
		ListAppBean first = (ListAppBean) list.getItemAtPosition(row);
		// Push records kept from earlier runs may fill the screen, so the app's row is read from its own view.
		List<String> rowTexts = AppRunner.visibleTexts(list.getAdapter().getView(row, null, list));
		assertTrue(rowTexts.toString(), rowTexts.contains(first.getName()));
		ScreenRun.screenshot(launcher.getWindow().getDecorView(), "home");

		ScreenRun.tapRow(list, row);
		ScreenRun.assertOpensDetail(launcher, first.getId());

		// The next page is asked for (type 2) with the last app's sort time, and its older apps are added.
		final int before = list.getAdapter().getCount();
		ScreenRun.scrollToEnd(pull);
		// pageIndex and requestType are private and read by reflection. The count must then grow
		// past the value saved in before.
		ScreenRun.idleUntil("the next page", () -> (Integer) ReflectionHelpers.getField(home, "pageIndex") == 3);
		assertEquals(2, (int) (Integer) ReflectionHelpers.getField(home, "requestType"));
		ScreenRun.idleUntil("the next page's apps", () -> list.getAdapter().getCount() > before);
	}
}
