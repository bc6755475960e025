/*
 * Sends a package-added broadcast and checks that the receiver declared only in the manifest
 * answers by starting AppDaemonService. The receiver is first resolved through the package manager
 * by the intent's action and package: data. The broadcast is then sent straight to that component,
 * and the looper is idled before the recorded service start is read.
 */
package com.drarivik.ShouJiKong.AndroidDaemon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Receivers that only the manifest registers.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestReceiversTest {

	@Test
	public void packageAddedReachesTheAppEventReceiver() {
		Application app = RuntimeEnvironment.getApplication();
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.wordgarden"));

		// The system finds the receiver by the manifest's filter (action and package: scheme) and
		// delivers to it. Robolectric's own delivery drops the filter's scheme, so it is sent to
		// the component found.
		List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(added, 0);
		// Exactly one receiver must match both the action and the package: scheme; zero or two
		// would mean the manifest's filter no longer matches.
		assertEquals(1, found.size());
		ActivityInfo receiver = found.get(0).activityInfo;
		app.sendBroadcast(new Intent(added).setComponent(new ComponentName(receiver.packageName, receiver.name)));
		// The delivery runs on the main looper, so no service start is recorded until it has been
		// idled.
		AppRunner.idle();

		// The receiver's first step starts the daemon service.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AppDaemonService.class.getName(), started.getComponent().getClassName());
	}
}
