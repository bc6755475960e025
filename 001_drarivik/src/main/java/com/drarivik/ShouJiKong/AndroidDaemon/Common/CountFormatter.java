/*
 * Formats a count for display: counts below 1000 stay whole, and larger ones get one decimal plus
 * a thousands, millions or billions suffix from string resources. A typeText of 1 selects the
 * size-text resource set instead of the hit-count set.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.R;

public final class CountFormatter {
	public static String formatCount(Context context, int count, int typeText) {
		String text;
		int textID0 = R.string.hitnumtext0;
		int textID1 = R.string.hitnumtext1;
		int textID2 = R.string.hitnumtext2;
		int textID3 = R.string.hitnumtext3;

		if (1 == typeText) {
			textID0 = R.string.siznumtext0;
			textID1 = R.string.siznumtext1;
			textID2 = R.string.siznumtext2;
			textID3 = R.string.siznumtext3;
		}

		// Every count of zero or below renders as 0 through the base resource.
		if (count <= 0) {
			text = context.getString(textID0, 0);
		} else if (count < 1000) {
			text = context.getString(textID0, count);
		} else {
			int divide;
			int textID;
			if (count < 1000000) {
				textID = textID1;
				divide = 1000;
			} else if (count < 1000000000) {
				textID = textID2;
				divide = 1000000;
			} else {
				textID = textID3;
				divide = 1000000000;
			}

			// round to 1 digit after decimal point
			double value = count / (double) divide;
			text = String.format("%.1f" + context.getString(textID), value);
		}

		return text;

	}
}
