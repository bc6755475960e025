/*
 * Compares two push records by their timestamp so a list of them can be sorted.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecordBean;

import java.util.Comparator;

/**
 * Orders push records by create time (timestamp), oldest first, so PushRecordManager trims the
 * oldest rows.
 */
final class PushRecordTimeComparator implements Comparator<PushRecordBean> {
	@Override
	public int compare(PushRecordBean lhs, PushRecordBean rhs) {
		// Uses < and == instead of returning a difference, so the result is always -1, 0 or 1.
		// Example: 5 against 9 gives -1, 9 against 9 gives 0, and 9 against 5 gives 1.
		return lhs.getTimestamp() < rhs.getTimestamp() ? -1
				: (lhs.getTimestamp() == rhs.getTimestamp() ? 0 : 1);
	}
}
