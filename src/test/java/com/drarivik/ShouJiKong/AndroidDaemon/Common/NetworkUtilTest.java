/*
 * Checks NetworkUtil's Wi-Fi and any-network answers against the active network that Robolectric's
 * ConnectivityManager reports. Each step replaces that network through setActiveNetwork and then
 * asks both methods, so no step depends on the one before it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The download and upgrade paths ask NetworkUtil whether the phone is on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

	/**
	 * The connected flag passed to ShadowNetworkInfo is true only for DetailedState.CONNECTED, so
	 * the state argument alone decides whether the network counts as up.
	 */
	private void setActiveNetwork(int type, NetworkInfo.DetailedState state) {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state, type, 0, true, state == NetworkInfo.DetailedState.CONNECTED));
	}

	@Test
	public void wifiCountsOnlyWhenConnectedOverWifi() {
		Context context = RuntimeEnvironment.getApplication();
		setActiveNetwork(ConnectivityManager.TYPE_WIFI, NetworkInfo.DetailedState.CONNECTED);
		assertTrue(NetworkUtil.isWifiConnected(context));
		assertTrue(NetworkUtil.isNetworkAvailable(context));

		// Mobile data that is connected is a network but not Wi-Fi.
		setActiveNetwork(ConnectivityManager.TYPE_MOBILE, NetworkInfo.DetailedState.CONNECTED);
		assertFalse(NetworkUtil.isWifiConnected(context));
		assertTrue(NetworkUtil.isNetworkAvailable(context));

		// The type alone is not enough: Wi-Fi that is DISCONNECTED fails both checks.
		setActiveNetwork(ConnectivityManager.TYPE_WIFI, NetworkInfo.DetailedState.DISCONNECTED);
		assertFalse(NetworkUtil.isWifiConnected(context));
		assertFalse(NetworkUtil.isNetworkAvailable(context));
	}
}
