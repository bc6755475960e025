/*
 * Checks that resource ids written as literal numbers still reach the right layout, views and
 * strings. A notification layout is filled once through R constants and once through the literals,
 * and the upgrade strings are formatted with the argument counts the app passes.
 */
package com.drarivik.ShouJiKong.AndroidDaemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first commit's code wrote these resource ids as numbers; res/values/public.xml keeps them at those values. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void downloadNotificationLayoutTakesBothProgressPaths() {
		Context context = RuntimeEnvironment.getApplication();
		// NotificationUtil builds the view from layout 2130903103; AppDownloadManager then updates the
		// same bar and percentage through the numeric ids.
		RemoteViews views = new RemoteViews(context.getPackageName(), 2130903103);
		// The bar is set to 10 through R.id here and to 40 through the literal below; reading 40
		// back shows both ids name the same bar.
		views.setProgressBar(R.id.notification_progress, 100, 10, false);
		views.setTextViewText(R.id.notification_pkgname, context.getString(2131296607, "App"));
		views.setProgressBar(2131230870, 100, 40, false);
		views.setTextViewText(2131230942, "40%");
		views.setTextViewText(2131230940, "12K/s");
		// apply inflates the layout and runs the queued actions in order, which is why the later
		// 40 replaces the earlier 10.
		View root = views.apply(context, null);

		// If these ids were reassigned, the literal lookups below would find no view or a
		// different one.
		assertEquals(R.id.notification_progress, 2131230870);
		assertEquals(R.id.tv_progress_info, 2131230942);
		assertEquals(40, ((ProgressBar) root.findViewById(2131230870)).getProgress());
		assertEquals("40%", ((TextView) root.findViewById(2131230942)).getText().toString());
		assertEquals("12K/s", ((TextView) root.findViewById(2131230940)).getText().toString());
		assertTrue(((TextView) root.findViewById(R.id.notification_pkgname)).getText().toString().contains("App"));
	}

	@Test
	public void upgradePopupStringsFormatTheirArguments() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// The calls of AppUpgradeManager2.getNorUpgradePopContent and UpgradeAdapter.onBatchClick.
		String title = String.format(res.getString(2131296629), "Foo v2.0");
		// Java formatting throws when an argument is missing or has the wrong type, so a changed
		// placeholder in these strings fails the test here.
		String content = String.format(res.getString(2131296631), 3, "1.5");
		// The arguments go in as an Integer and a Double, the types this string's placeholders
		// must accept.
		String batch = res.getString(2131296572, 2, 0.7);
		assertTrue(title.contains("Foo v2.0"));
		assertTrue(content.contains("3") && content.contains("1.5"));
		assertTrue(batch.contains("2") && batch.contains("0.7"));
		// Only this string's length of one character is fixed; its content is not checked.
		assertEquals(1, res.getString(2131296557).length());
		// The array id must still resolve to a string array with at least one entry.
		assertTrue(res.getStringArray(2131361793).length > 0);
	}
}
