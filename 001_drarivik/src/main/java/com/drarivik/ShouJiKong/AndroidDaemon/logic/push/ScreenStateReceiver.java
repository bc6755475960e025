package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on and off: the push service connects or disconnects as shouldConnect says, as on a
 * keep-alive.
 */
final class ScreenStateReceiver extends BroadcastReceiver {
	private final PushService service;

	ScreenStateReceiver(PushService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (service.shouldConnect()) {
			service.start();
		} else {
			service.stop();
		}
	}
}
