/*
 * Orders numeric strings by their long value, so "9" sorts before "10"; PushManager sorts start
 * times with it. Non-numeric strings make parseLong throw NumberFormatException.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import java.util.Comparator;

final class LongKeyComparator implements Comparator {

	final PushManager manager;

	LongKeyComparator(PushManager pushmanager) {
		manager = pushmanager;
	}

	@Override
	public final int compare(Object obj, Object obj1) {
		long keya = 0, keyb = 0;
		keya = Long.parseLong((String) obj);
		keyb = Long.parseLong((String) obj1);

		if (keya > keyb)
			return 1;
		if (keya == keyb)
			return 0;
		return keya >= keyb ? 1 : -1;
	}
}
