/*
 * Reads device identity values for a report: the USB gadget ids come from single-line sysfs files
 * under one directory, and the release string comes from Build. Every read yields text and never
 * throws.
 */
package com.drarivik.IMicroService.device;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device values for the detail report.
 */
public final class DeviceProperties {
	private static final String USB_GADGET = "/sys/class/android_usb/android0/";

	/** The USB product id the device announces, "" when it cannot be read. */
	public static String getUsbProductId() {
		return readLine(USB_GADGET + "idProduct");
	}

	/** The USB vendor id the device announces, "" when it cannot be read. */
	public static String getUsbVendorId() {
		return readLine(USB_GADGET + "idVendor");
	}

	/** The Android release, e.g. "15". */
	public static String getReleaseName() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Returns the file's first line, trimmed. A missing, unreadable or empty file gives "", so
	 * callers need no null check.
	 */
	private static String readLine(String path) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(path));
			String line = reader.readLine();
			return line == null ? "" : line.trim();
		} catch (Exception e) {
			return "";
		} finally {
			if (reader != null) {
				try {
					// Closing in finally frees the file on both the return path and the error
					// path. A failed close is ignored because the value is already settled.
					reader.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
