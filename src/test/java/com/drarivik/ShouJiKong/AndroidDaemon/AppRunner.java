/*
 * Test-side helpers that start the program under Robolectric and observe it. The server, the saved
 * URLs and the running service sit in static fields shared by every test in the process.
 * saveServerUrls must run before the application is made and restoreServerUrls after the test.
 * startProgram itself prepares embedded activities and starts the service before the launcher, and
 * stopProgram ends that service. The idle helpers drive the main looper, and visibleTexts and
 * writePng read the screens.
 */
package com.drarivik.ShouJiKong.AndroidDaemon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import stubs.market.MarketServer;

/**
 * Runs the program under Robolectric as the device would: the service the application asked
 * for, then the activity the manifest names as launcher. Used by the start command (StartApp) and
 * by tests; later screens can be opened the same way.
 */
public final class AppRunner {

	private AppRunner() {
	}

	/**
	 * The program's application, once the stand-in server runs and the setting market.server
	 * points at it, so that nothing it starts reaches the addresses the code names.
	 */
	public static class ServedApp extends DaemonApplication {
		@Override
		public void onCreate() {
			// The server starts before super.onCreate, so the setting already points at it when
			// the program's own startup runs. The port comes from the system property start.port,
			// or 0 when it is unset.
			startServer(Integer.getInteger("start.port", 0));
			super.onCreate();
		}
	}

	private static MarketServer server;
	private static String[] savedUrls;

	/** Starts the stand-in server once per process and points market.server at it. */
	public static synchronized MarketServer startServer(int port) {
		// Only the first call uses port; a later call with another port still gets the running
		// server. If the constructor throws, server stays null and the next call tries again.
		if (server == null) {
			try {
				server = new MarketServer(port);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			server.start();
		}
		// Set on every call, so a property that a test or restoreServerUrls changed is pointed
		// back at the server.
		System.setProperty(ServerUrls.SERVER_SETTING, server.getBaseUrl());
		return server;
	}

	/**
	 * Keeps ServerUrls as it is before the application is made (call from @BeforeClass): every
	 * DaemonApplication.onCreate prefixes its paths again, and other tests in the process rely
	 * on the state they set.
	 */
	public static void saveServerUrls() {
		savedUrls = new String[] { ServerUrls.mobilePath, ServerUrls.cdnPath,
				(String) ReflectionHelpers.getStaticField(ServerUrls.class, "localServer"),
				System.getProperty(ServerUrls.SERVER_SETTING) };
	}

	/**
	 * Puts back what saveServerUrls kept (call from @After). Where nothing pointed at a local
	 * server before, the stand-in's address stays, so that work the test left running stays on
	 * this machine instead of reaching the addresses the code names.
	 */
	public static void restoreServerUrls() {
		ServerUrls.mobilePath = savedUrls[0];
		ServerUrls.cdnPath = savedUrls[1];
		if (savedUrls[2] != null) {
			ReflectionHelpers.setStaticField(ServerUrls.class, "localServer", savedUrls[2]);
		}
		if (savedUrls[3] != null) {
			System.setProperty(ServerUrls.SERVER_SETTING, savedUrls[3]);
		}
	}

	/**
	 * Set by startProgram and cleared by stopProgram, so stopProgram does nothing when called
	 * twice or without a start.
	 */
	private static ServiceController<AppDaemonService> service;

	/**
	 * Singletons that outlive a test's application, made again: the image queue (full of the last
	 * test's requests) and UiManager (its download receiver registered with the last application).
	 * Made here, on the main thread, as the program makes them: left null, another thread (the image
	 * engine's worker) could be the first to make them, without a Looper for their handlers.
	 */
	public static void newSingletons() {
		// callConstructor builds a fresh instance through reflection, however the constructor is
		// declared. The old instance is dropped, not shut down.
		ReflectionHelpers.setStaticField(FaceManager.class, "instance",
				ReflectionHelpers.callConstructor(FaceManager.class));
		ReflectionHelpers.setStaticField(UiManager.class, "instance",
				ReflectionHelpers.callConstructor(UiManager.class));
	}

	/** The program as it starts: the service the application asks for, then the launcher. */
	public static MainTabActivity startProgram() {
		// Order matters: the flag and the parent fix must be in place before any tab activity is
		// created, and the service's binder must be registered before the launcher's activities
		// bind.
		allowEmbeddedActivities(application());
		service = startService(application());
		return startLauncher(application()).get();
	}

	/**
	 * Ends the service startProgram started, and with it the push connection, whose thread would
	 * otherwise run on into the next test of the process.
	 */
	public static void stopProgram() {
		if (service != null) {
			service.destroy();
			service = null;
		}
	}

	/**
	 * Two things Robolectric leaves out for activities that run inside another one, as the tabs
	 * of MainTabActivity do through LocalActivityManager: ActivityThread.startActivityNow reads
	 * a sandbox flag whose check needs services Robolectric lacks, and Robolectric's getParent()
	 * ignores the parent Activity.attach was given. Call before the launcher starts.
	 */
	public static void allowEmbeddedActivities(Application app) {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		// Each call registers one more callback. Repeat calls on the same application are
		// harmless, because setParent only sets the same parent again.
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPreCreated(Activity activity, Bundle state) {
				// Runs before the activity's onCreate, so getParent already returns the host
				// during onCreate. mParent is the field that Activity.attach filled; it is null
				// for a top-level activity, which is left alone.
				Activity parent = ReflectionHelpers.getField(activity, "mParent");
				if (parent != null) {
					shadowOf(activity).setParent(parent);
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle state) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/**
	 * Creates and starts the service from the intent the application sent with startService, and
	 * hands its binder to the activities that bind it.
	 */
	public static ServiceController<AppDaemonService> startService(Application app) {
		// Takes the next intent from the application's queue of started services; null means
		// nothing has called startService yet.
		Intent started = shadowOf(app).getNextStartedService();
		if (started == null) {
			throw new IllegalStateException("the application started no service");
		}
		// Runs create, then startCommand with flags 0 and start id 1, as a first start of the
		// service would.
		ServiceController<AppDaemonService> service = Robolectric.buildService(AppDaemonService.class, started)
				.create().startCommand(0, 1);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppDaemonService.class),
				service.get().onBind(started));
		return service;
	}

	/**
	 * Starts the activity the manifest declares for MAIN/LAUNCHER, with the intent a launcher sends.
	 */
	public static ActivityController<MainTabActivity> startLauncher(Application app) {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// getLaunchIntentForPackage returns null when the manifest has no MAIN/LAUNCHER activity.
		// Either that or a different launcher class stops the run here.
		if (intent == null || !MainTabActivity.class.getName().equals(intent.getComponent().getClassName())) {
			throw new IllegalStateException("the manifest names no launcher MainTabActivity: " + intent);
		}
		// setup takes the activity through create, start, postCreate, resume and visible; idle
		// then runs what those steps posted.
		ActivityController<MainTabActivity> launcher = Robolectric.buildActivity(MainTabActivity.class, intent).setup();
		idle();
		return launcher;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds, for at most ten seconds; returns whether it held. */
	public static boolean idleUntil(Callable<Boolean> done) throws Exception {
		// The deadline is wall-clock time. done is checked after each idle, so a condition that is
		// already true returns after one pass, and an exception from done propagates. The 20 ms
		// sleep gives background threads time to post their answers.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (done.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/**
	 * Runs the main looper for about millis, so answers from the server reach the screens. A test
	 * that ends without it leaves requests whose answers never arrive, and singletons such as
	 * FaceManager keep them as running for the tests after it.
	 */
	public static void idleFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Do-while: even millis 0 sleeps 50 ms and idles once, and millis 200 gives about four
		// rounds.
		do {
			Thread.sleep(50);
			idle();
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * The texts of the visible TextViews under root, in layout order.
	 */
	public static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		// GONE and INVISIBLE views are skipped together with all their children, so a hidden
		// parent stops the descent.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts are TextViews too, so their text is collected, while empty texts
		// are left out. A view's own text comes before its children's, depth first.
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	/**
	 * Draws root at its laid-out size into a PNG. Needs Robolectric's native graphics.
	 */
	public static void writePng(View root, File file) throws IOException {
		// Before layout, getWidth and getHeight are 0, and createBitmap throws
		// IllegalArgumentException for a zero size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so quality 100 is ignored; the finally closes the file even when
			// compressing throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	public static Application application() {
		return RuntimeEnvironment.getApplication();
	}
}
