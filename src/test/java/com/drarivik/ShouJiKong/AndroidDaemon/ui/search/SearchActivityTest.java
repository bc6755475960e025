/*
 * Opens the search screen the way the home tab does and drives it against the served application.
 * openSearch gives each test new singletons, starts the program and builds SearchActivity from the
 * intent the tab's navigate call produced. enter types a query, sends Enter and waits for the
 * progress bar to go, so every check after it sees a finished search. The first test covers tips,
 * results, no result, the empty query, history and the detail. The second calls the options dialog
 * directly.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.AppRunner;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailParam;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.NormalAppItemView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Screen 2 from the home tab's title bar, against the stand-in server: quick tips while typing,
 * results, the no-result answer, the empty query, history and a result's detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppRunner.ServedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchActivityTest {

	/**
	 * Rebuilt before every test; the helpers all act on it.
	 */
	private SearchActivity search;

	@BeforeClass
	public static void keepServerUrls() {
		AppRunner.saveServerUrls();
	}

	@Before
	public void openSearch() {
		// New singletons before startProgram, so nothing held from an earlier test's run is used.
		AppRunner.newSingletons();
		MainTabActivity launcher = AppRunner.startProgram();
		BasicActivity tab = (BasicActivity) launcher.getLocalActivityManager().getCurrentActivity();
		tab.navigate(tab.mapPath);
		// Robolectric records the intent that navigate started instead of starting it, so it is
		// taken from the launcher and used to build the screen.
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	@After
	public void stop() {
		AppRunner.stopProgram();
		AppRunner.restoreServerUrls();
	}

	private void enter(String text) throws Exception {
		search.searchEditText.setText(text);
		search.searchEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Only waits for the bar not to be showing. If it never showed, the wait ends at once.
		assertTrue(AppRunner.idleUntil(() -> search.findViewById(R.id.base_progress_bar).getVisibility() != View.VISIBLE));
	}

	/** The line above the results. */
	private String mark() {
		// emptyResultView is private and read by reflection. Its mark_text holds the count line or
		// the no-result answer.
		return ((TextView) ((View) ReflectionHelpers.getField(search, "emptyResultView")).findViewById(R.id.mark_text))
				.getText().toString();
	}

	@Test
	public void tipsResultsNoResultEmptyQueryAndDetail() throws Exception {
		// The hot words fill the list first.
		assertTrue(AppRunner.idleUntil(() -> search.historyPullDown.getVisibility() == View.VISIBLE));

		// Setting the text without Enter brings up the tips list, whose first item must be Pocket
		// Notes.
		search.searchEditText.setText("note");
		ListView tips = (ListView) search.findViewById(R.id.search_app_list);
		assertTrue(AppRunner.idleUntil(() -> tips.getVisibility() == View.VISIBLE));
		assertEquals("Pocket Notes", tips.getAdapter().getItem(0));

		enter("note");
		assertEquals(1, search.resultAdapter.getCount());
		assertEquals("Pocket Notes", ((ListAppBean) search.resultAdapter.getItem(0)).getName());
		// The count line is made from the result count, 1, and the query in quotes.
		assertEquals("共找到 1个与 \"note\" 相关的应用", mark());
		AppRunner.writePng(search.getWindow().getDecorView(), new File("target/screens/search.png"));

		// A word nothing matches: the code's answer, with the most downloaded apps under it.
		enter("qqzz");
		assertEquals(search.getString(R.string.search_nothing), mark());
		// Under the no-result answer the adapter holds 12 rows.
		assertEquals(12, search.resultAdapter.getCount());

		// An empty query sends nothing; the emptied box shows the history instead.
		enter("");
		assertEquals(5, search.currentMode);
		// History is newest first: qqzz was entered after note. The 12 rows of the last search
		// stay in resultList, so the empty query replaced nothing.
		assertEquals(Arrays.asList("qqzz", "note"), SearchActivity.loadHistory());
		assertEquals(12, search.resultList.size());
		View row = search.searchAdapter.getView(0, null, search.historyListView);
		// Deleting history row 0 removes qqzz and leaves note.
		row.findViewById(R.id.search_history_delete).performClick();
		assertEquals(Arrays.asList("note"), SearchActivity.loadHistory());

		// A result's button: the base adapter acts on the app, this adapter reads the same tags to report it.
		enter("note");
		ListView results = (ListView) ReflectionHelpers.getField(search, "resultListView");
		NormalAppItemView item = (NormalAppItemView) search.resultAdapter.getView(0, null, results);
		item.getActionButton().performClick();
		// The click goes through NormalAppItemView's action button, and afterwards the first
		// result's action reads 3.
		assertEquals(3, ((ListAppBean) search.resultAdapter.getItem(0)).getAction());

		// A result opens its detail with the app's id.
		int first = results.getHeaderViewsCount();
		results.performItemClick(null, first, results.getAdapter().getItemId(first));
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, ((AppDetailParam) detail.getSerializableExtra("SerializableParam")).getPosition());
	}

	/** Nothing in the program opens the search options yet: the dialog is called as a caller would. */
	@Test
	public void filterWithoutResultOffersASearchWithoutFilters() throws Exception {
		enter("qqzz");
		// The activity is passed for both arguments.
		DialogUtil.showSearchOptionsDialog(search, search);
		Dialog options = ShadowDialog.getLatestDialog();
		// Choosing the official option and confirming runs the search again with the filter on. It
		// still finds nothing for qqzz, so the no-result layout shows.
		options.findViewById(R.id.rl_official).performClick();
		options.findViewById(R.id.search_options_confirm).performClick();
		assertTrue(AppRunner.idleUntil(() -> search.findViewById(R.id.search_no_result_layout).getVisibility() == View.VISIBLE));
		assertTrue(search.isOfficialOnly());

		// The refresh button searches again with the filter off, which brings back the 12 rows.
		search.findViewById(R.id.search_refresh_button).performClick();
		assertTrue(AppRunner.idleUntil(() -> search.resultList.size() == 12));
		assertFalse(search.isOfficialOnly());
	}
}
