/*
 * Looks up another installed package's PackageInfo by name through the PackageManager, and turns
 * an absent package into null instead of an exception.
 */
package com.drarivik.IMicroService.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class SCommonFun {
	/** The installed package's info, or null when it is not installed. */
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		try {
			// Flags 0 asks for the basic package record only, without activities, permissions or
			// signatures.
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
