/*
 * Static helpers that read screen metrics, convert dp to pixels, look up installed packages
 * through the PackageManager, and start a view intent for a URL. The package lookups turn failure
 * into null or -1 rather than throwing; isWeixinInstalled is simply getVersionCode on PACKAGE_NAME
 * compared with -1. getImageLayoutParams combines the screen height with dipToPx to choose its
 * margins.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

/**
 * Screen sizes, package lookups and the WeChat hand-off. UIutil is its older form.
 */
public class ScreenUtil {
	private static final String TAG = "ScreenUtil";

	/**
	 * WeChat, whose installed state decides how home cards and need-list rows open.
	 */
	public static final String PACKAGE_NAME = "com.tencent.mm";

	/**
	 * openUrl falls back to this URI when it is given no URL.
	 */
	private static final String DEFAULT_WEIXIN_URL = "weixin://qr/FXRNQrDEho75h6EhnyEx";

	/**
	 * Returns null for a null context or when the lookup throws, so callers must check.
	 */
	public static PackageInfo getPackageInfo(Context context) {
		if (null == context) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logException(TAG, e);
		} catch (RuntimeException e) {
			// Unchecked failures are logged as well, so every failed lookup ends in null rather
			// than an exception.
			Logger.logException(TAG, e);
		}
		return null;
	}

	/**
	 * Rounds positive results to nearest, e.g. 11dp at density 1.5 gives 17px.
	 */
	public static int dipToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenWidth() {
		// Uses the system resources, so no context is needed; the values describe the whole
		// display rather than one window.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * The top of the window's visible frame; when that is 0, the system's status bar height.
	 */
	public static int getStatusBarHeight(Activity activity) {
		Rect rect = new Rect();
		// The visible frame starts below the status bar, so its top edge equals the bar's height.
		// Before the window is laid out it can still be 0.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		if (0 == statusBarHeight) {
			// The fallback is the platform dimension named status_bar_height. An id of 0 means
			// that dimension is absent, and the result stays 0.
			int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (id > 0) {
				statusBarHeight = activity.getResources().getDimensionPixelSize(id);
			}
		}
		return statusBarHeight;
	}

	/**
	 * The installed versionCode of packageName, or -1 when it is not installed.
	 */
	public static int getVersionCode(String packageName, Context context) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// An absent package is the expected case and is not logged. Other runtime failures are
			// logged and give the same -1.
			return -1;
		} catch (RuntimeException e) {
			Logger.logException(TAG, e);
			return -1;
		}
	}

	public static boolean isWeixinInstalled(Context context) {
		return getVersionCode(PACKAGE_NAME, context) != -1;
	}

	/**
	 * Opens url, or WeChat's own account page when url is null. Failures are logged.
	 */
	public static void openUrl(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url == null ? DEFAULT_WEIXIN_URL : url));
			// NEW_TASK is required when context is not an activity, for example a service or the
			// application.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// A URI no app can handle, or a refused start, is only logged, so the caller gets no
			// sign of failure.
			Logger.logException(TAG, e);
		} catch (SecurityException e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Centred horizontally, with top and bottom margins by screen height in pixels: 81/30dp from
	 * 720px, 85/30dp from 480px, 65/15dp below.
	 */
	public static RelativeLayout.LayoutParams getImageLayoutParams(Activity activity) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.alignWithParent = true;
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		if (height >= 720) {
			// Example: an 800px-tall screen takes this branch. At density 1.5 it gets margins of
			// 122px on top (81*1.5+0.5) and 45px below.
			layoutParams.setMargins(0, dipToPx(activity, 81), 0, dipToPx(activity, 30));
		} else if (height >= 480) {
			// Screens of 480 to 719px get a larger top margin than the tallest band.
			layoutParams.setMargins(0, dipToPx(activity, 85), 0, dipToPx(activity, 30));
		} else {
			// Below 480px, both margins shrink.
			layoutParams.setMargins(0, dipToPx(activity, 65), 0, dipToPx(activity, 15));
		}
		return layoutParams;
	}
}
