/*
 * Reports the running platform's API level as an int, read straight from Build.VERSION.SDK_INT.
 */
package com.drarivik.IMicroService.device;

import android.os.Build;

public final class DeviceInfo {

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
