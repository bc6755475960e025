/*
 * Drives the feedback screen under Robolectric against the MarketServer that StandIn.start brings
 * up once for the class, and checks what a submit does. A valid entry shows the success toast,
 * makes the button unclickable and in time reaches the server's report log. Blank text is refused
 * and the screen stays open, and the two inputs cut text to their lengths. Before each test the
 * KInfocReporter client is replaced, and openFeedback then builds a new activity.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.drarivik.ShouJiKong.AndroidDaemon.AppRunner;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.StandIn;
import com.drarivik.common.kinfoc.KInfocReporter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.market.MarketServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = DaemonApplication.class)
public class FeedbackActivityTest {
	/**
	 * Shared by every test in the class; reported reads the reports this server has logged.
	 */
	private static MarketServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandIn.start();
	}

	/**
	 * The report client is one per process and posts one report a second; the reports of earlier
	 * tests in this JVM would hold the feedback back. A fresh client, as a process start has.
	 */
	@Before
	public void freshReporter() {
		KInfocReporter.stopReporting(DaemonApplication.instance);
		KInfocReporter.initReporter(DaemonApplication.instance);
	}

	private static FeedbackActivity openFeedback() {
		// Screen number 9 with no extras. setup runs the lifecycle up to resume, so the views are
		// bound before a test touches them.
		return Robolectric.buildActivity(FeedbackActivity.class, StandIn.screenIntent(9, null)).setup().get();
	}

	/**
	 * A match anywhere in any logged report counts, including reports that earlier tests in the
	 * class left.
	 */
	private static boolean reported(String text) {
		for (MarketServer.Report report : server.getReports()) {
			if (report.text().contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void feedbackReachesTheReportServer() throws Exception {
		FeedbackActivity activity = openFeedback();
		activity.contentEdit.setText("列表翻页太慢");
		activity.contactEdit.setText("tester@example.com");
		activity.submitButton.performClick();

		assertEquals(activity.getString(R.string.feedback_submit_success), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.submitButton.isClickable());
		// The toast and the button are checked at once, but the report goes out later through the
		// reporter. idleUntil keeps the loopers running until the server has seen both the content
		// and the contact.
		assertTrue(AppRunner.idleUntil(() -> reported("列表翻页太慢") && reported("tester@example.com")));
	}

	@Test
	public void emptyOrBlankFeedbackIsRefused() throws Exception {
		FeedbackActivity activity = openFeedback();
		// Three spaces count as no content. The refusal toast shows, the button stays clickable
		// for another try, and the activity doesn't finish.
		activity.contentEdit.setText("   ");
		activity.contactEdit.setText("tester@example.com");
		activity.submitButton.performClick();

		assertEquals(activity.getString(R.string.feedback_no_content), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.submitButton.isClickable());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void textAndContactKeepToTheirLengthLimits() {
		FeedbackActivity activity = openFeedback();
		StringBuilder longText = new StringBuilder();
		// Sixty blocks of ten digits make 600 characters, more than either limit.
		for (int i = 0; i < 60; i++) {
			longText.append("0123456789");
		}
		activity.contentEdit.setText(longText);
		((EditText) activity.findViewById(R.id.feedback_contact_edittext)).setText(longText);

		// Of the 600 characters, the content box keeps 500 and the contact box 50, so the inputs
		// cut the text rather than refuse it. The contact text is set through the view found by id
		// and read through contactEdit, so both must be the same view.
		assertEquals(500, activity.contentEdit.getText().length());
		assertEquals(50, activity.contactEdit.getText().length());
	}
}
