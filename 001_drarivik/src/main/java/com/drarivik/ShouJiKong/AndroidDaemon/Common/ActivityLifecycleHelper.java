/*
 * Applies the locale held by DaemonApplication to a context's resources, so later string lookups
 * use that language. refresh is the same step, called with an activity.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

import java.util.Locale;

/**
 * Keeps screens in the application's language: DaemonApplication records the locale of each
 * configuration change, and screens take it on when they are created or resumed after one.
 */
public class ActivityLifecycleHelper {

	public static void refresh(Activity activity) {
		init(activity);
	}

	/**
	 * Puts the application's current locale into the resources of context, so texts read from
	 * it next are in that language.
	 */
	public static void init(Context context) {
		// Before the application object exists there is no locale to apply, so the context keeps
		// its configuration.
		if (DaemonApplication.instance == null) {
			return;
		}
		Locale locale = DaemonApplication.instance.getLocale();
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		// A null locale keeps the current one. An equal locale skips updateConfiguration and the
		// resource reload that call causes.
		if (locale != null && !locale.equals(config.locale)) {
			config.locale = locale;
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
	}
}
