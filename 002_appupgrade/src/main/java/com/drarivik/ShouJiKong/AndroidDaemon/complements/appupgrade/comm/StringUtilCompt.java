/*
 * Formats bytes as hex text.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.comm;

public class StringUtilCompt {

	/**
	 * Lower-case hex, two digits a byte. Null or empty input returns null.
	 */
	public static String toHexString(byte[] array) {
		if (array == null || array.length <= 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder(array.length * 2);
		for (byte b : array) {
			// b & 0xFF reads the byte as unsigned: byte -1 gives ff, not ffffffff, and 0x0a gives
			// a, which is padded to 0a below.
			String str = Integer.toHexString(b & 0xFF);
			if (str.length() < 2) {
				sb.append("0");
			}
			sb.append(str);
		}
		return sb.toString();
	}
}
