/*
 * Opens AboutActivity through StandIn.screenIntent and checks the version line it shows, and that
 * its back button finishes it. The expected text is built from DbManager's and
 * AppUpgradeManager2's versions, so the check follows those versions whatever they are.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DaemonApplication.class)
public class AboutActivityTest {
	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	@Test
	public void showsTheAppDatabaseAndUpgradeComponentVersions() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, StandIn.screenIntent(0, null))
				.setup().get();

		// The version label, a space, then 1.0 and, in brackets, 1., the database version, a dot
		// and the upgrade component version. With versions 3 and 5, for example, the text ends in
		// 1.0(1.3.5).
		String expected = activity.getString(R.string.version) + " 1.0(1." + DbManager.getInstance().getVersion() + "."
				+ AppUpgradeManager2.getInstance().getVersion() + ")";
		assertEquals(expected, ((TextView) activity.findViewById(R.id.version_view)).getText().toString());

		activity.findViewById(R.id.back_btn).performClick();
		// performClick runs the handler at once; the activity is marked as finishing but not yet
		// destroyed.
		assertTrue(activity.isFinishing());
	}
}
