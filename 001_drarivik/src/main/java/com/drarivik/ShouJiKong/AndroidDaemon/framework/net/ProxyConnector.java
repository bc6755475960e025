/*
 * Opens HttpURLConnection objects after rewriting the URL through ServerUrls.resolve, picking
 * proxy settings from the network type and the carrier's access point. Proxies are set or removed
 * through the process-wide proxySet, http.proxyHost and http.proxyPort system properties just
 * before openConnection, so each choice stays in force until the next call changes it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.IMicroService.device.DeviceInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ByteCodec;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

public final class ProxyConnector {
	/**
	 * Content provider row of the preferred access point, read only on SDK levels below 17.
	 */
	private static Uri preferApnUri = Uri
			.parse("content://telephony/carriers/preferapn");

	public static HttpURLConnection openConnection(URL url)
			throws IOException {
		HttpURLConnection connection = null;
		// A null URL returns null; network type 3 connects with the proxy cleared, and any other
		// type goes through the proxy lookup.
		if (url != null) {
			url = new URL(ServerUrls.resolve(url.toString()));
			int i = ConnectionChangedReceiver
					.getNetworkType(DaemonApplication.instance);
			if (3 == i)
				connection = openConnectionVia(false, url);
			else
				connection = openConnectionVia(true, url);
		}
		return connection;
	}

	private static HttpURLConnection openConnectionVia(boolean useProxy,
			URL url) throws IOException {
		HttpURLConnection connection = null;
		if (useProxy) {
			int i = DeviceInfo.getSdkVersion();
			// Below SDK 17 every column of the first preferred-APN row is copied into values, and
			// the cursor is closed on each path. An IllegalStateException is swallowed, leaving
			// whatever was copied; other errors are rethrown.
			if (i < 17) {
				ContentValues values = new ContentValues();
				Cursor cursor = null;
				try {
					cursor = DaemonApplication.instance
							.getContentResolver().query(preferApnUri, null,
									null, null, null);
					if (cursor != null) {
						int columnCount = cursor.getColumnCount();
						if (cursor.moveToFirst()) {
							for (int n = 0; n < columnCount; n++)
								values.put(
										cursor.getColumnName(n),
										cursor.getString(n));
						}
					}
					if (cursor != null)
						cursor.close();
				} catch (IllegalStateException e) {
					if (cursor != null)
						cursor.close();
				} catch (Throwable e) {
					if (cursor != null)
						cursor.close();
					throw e;
				}
				String proxyHost = null;
				if (values.get("proxy") != null)
					proxyHost = (String) values.get("proxy");
				// A non-blank proxy column sets the proxy, with the port defaulting to "80" when
				// missing or blank, and adds a Basic Proxy-Authorization header built by
				// ByteCodec.encode from user:password, with absent values as empty strings.
				if ((proxyHost != null) && (!"".equals(proxyHost.trim()))) {
					String user = "";
					String password = "";
					if (values.get("user") != null)
						user = (String) values.get("user");
					if (values.get("password") != null)
						password = (String) values.get("password");
					String port = values.getAsString("port");
					if ((port == null) || (port.trim().length() <= 0))
						port = "80";
					setProxy(proxyHost, port);
					String authorization = "Basic "
							+ ByteCodec.encode(user + ":" + password);
					connection = (HttpURLConnection) url
							.openConnection();
					connection.setRequestProperty(
							"Proxy-Authorization", authorization);
				} else {
					clearProxy();
					connection = (HttpURLConnection) url
							.openConnection();
				}
			} else {
				// From SDK 17 on, the active network's extra info decides: cmwap, 3gwap and uniwap
				// use one fixed proxy host on port 80, ctwap another, and anything else, or no
				// network or extra info, clears the proxy.
				NetworkInfo networkInfo = ((ConnectivityManager) DaemonApplication.instance
						.getSystemService("connectivity"))
						.getActiveNetworkInfo();
				String extraInfo = null;
				if (networkInfo != null) {
					extraInfo = networkInfo.getExtraInfo();
					if (extraInfo != null) {
						if ((!extraInfo.equalsIgnoreCase("cmwap"))
								&& (!extraInfo.equalsIgnoreCase("3gwap"))
								&& (!extraInfo.equalsIgnoreCase("uniwap"))) {
							if (extraInfo.equalsIgnoreCase("ctwap")) {
								setProxy("10.0.0.200", String.valueOf(80));
								connection = (HttpURLConnection) url
										.openConnection();
							} else {
								clearProxy();
								connection = (HttpURLConnection) url
										.openConnection();
							}
						} else {
							setProxy("10.0.0.172", String.valueOf(80));
							connection = (HttpURLConnection) url
									.openConnection();
						}
					} else {
						clearProxy();
						connection = (HttpURLConnection) url
								.openConnection();
					}
				} else {
					clearProxy();
					connection = (HttpURLConnection) url
							.openConnection();
				}
			}
		} else {
			clearProxy();
			connection = (HttpURLConnection) url
					.openConnection();
		}
		return connection;
	}

	/**
	 * Removing these makes later openConnection calls in the process connect directly.
	 */
	private static void clearProxy() {
		Properties properties = System.getProperties();
		properties.remove("proxySet");
		properties.remove("http.proxyHost");
		properties.remove("http.proxyPort");
	}

	private static void setProxy(String host, String port) {
		Properties properties = System.getProperties();
		properties.setProperty("proxySet", "true");
		properties.setProperty("http.proxyHost", host);
		properties.setProperty("http.proxyPort", port);
	}

}
