/*
 * Three separate helpers that give null on failure instead of throwing: a plain HTTP GET through
 * ProxyConnector, a Wi-Fi MAC read and a hex-to-decimal conversion.
 */
package com.drarivik.common.kinfoc.did;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ProxyConnector;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helpers for DidHelper's device-id request.
 */
class DidUtil {

	/**
	 * GETs url?params and returns the body as text, line breaks kept; null on any failure or a
	 * status other than 200.
	 */
	static String httpGet(String url, String params, int timeout) {
		HttpURLConnection connection = null;
		try {
			// The params are appended after "?" exactly as given, so they must already be query
			// text.
			connection = ProxyConnector.openConnection(new URL(url + "?" + params));
			// The same timeout, in milliseconds, bounds the connect and each read; 0 means no
			// limit.
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			if (connection.getResponseCode() != 200) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The whole body is decoded at once, so a character split across two 1024-byte reads
			// stays whole.
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on every path, including the early return and failures.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The Wi-Fi MAC address, or null when it cannot be read.
	 */
	static String getWifiMac(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(
					Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			return info == null ? null : info.getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A hexadecimal number as decimal text, e.g. "c0a80101" gives "3232235777"; null when it is
	 * not one.
	 */
	static String HexToInterger(String hex) {
		try {
			// Null text, non-hex text and values past 7fffffffffffffff throw NumberFormatException
			// and give null. For example, "0a000001" gives "167772161".
			return String.valueOf(Long.parseLong(hex, 16));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
