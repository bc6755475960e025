/*
 * Encodes bytes to Base64 text with the Android platform's own codec and its DEFAULT flags.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.comm;

import android.util.Base64;

public class Base64UtilCompt {

	/**
	 * Base64 text of the bytes, broken into lines as MIME does; callers strip the line breaks.
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.DEFAULT);
	}
}
