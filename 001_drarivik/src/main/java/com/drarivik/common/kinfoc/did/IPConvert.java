/*
 * Builds the lower-case hex key from a dotted address, one part at a time.
 */
package com.drarivik.common.kinfoc.did;

/**
 * Turns a dotted IPv4 address into the hexadecimal key of the device-id request.
 */
class IPConvert {

	/**
	 * Two hexadecimal digits per part, e.g. "192.168.1.1" gives "c0a80101".
	 */
	static String buildKey(String ip) {
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4) {
			// A part that is not a number throws NumberFormatException, which is itself an
			// IllegalArgumentException.
			throw new IllegalArgumentException(ip);
		}
		StringBuilder key = new StringBuilder();
		for (String part : parts) {
			// %02x pads values under 16, e.g. 1 gives "01".
			key.append(String.format("%02x", Integer.parseInt(part)));
		}
		return key.toString();
	}
}
