/*
 * Thin static wrappers over android.util.Base64 with fixed flags, for encoding only.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.util.Base64;

/**
 * Base64 text of bytes or of a string's UTF-8 bytes: signing certificates are hashed over it and
 * proxy credentials are sent in it.
 */
public final class ByteCodec {

	private ByteCodec() {
	}

	public static byte[] encode(byte[] data) {
		// DEFAULT breaks the output into lines and ends it with a newline, so the result is not
		// one line.
		return Base64.encode(data, Base64.DEFAULT);
	}

	public static String encode(String text) {
		try {
			// NO_WRAP gives a single line; for example, "ab" becomes "YWI=".
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (java.io.UnsupportedEncodingException e) {
			// Runs only if UTF-8 is unsupported, and then encodes with the platform default
			// charset.
			return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
		}
	}
}
