/*
 * Formats a download count as localized text by picking one of four string resources by magnitude,
 * with a second resource set for list rows.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.content.Context;

import com.drarivik.appmall.AndroidDaemon.R;

public class ResouceUtil {
	
	private static final String TAG = "ResouceUtil";
	public static final int FROM_DETAIL = 0;
	public static final int FROM_LIST = 1;
	
	public static String getDownloadRank(Context context, int downloadRankInt, int from) {
		// 参数控制字段
		int download_rank_m = R.string.download_rank_1;
		int download_rank_k = R.string.download_rank_2;
		int download_rank_b = R.string.download_rank_8;
		int download_rank_t = R.string.download_rank_9;
		// Any from value other than FROM_LIST keeps the detail resources.
		if (FROM_LIST == from) { // 来自listview控制字段
			download_rank_m = R.string.download_rank_4;
			download_rank_k = R.string.download_rank_5;
			download_rank_b = R.string.download_rank_6;
			download_rank_t = R.string.download_rank_7;
		}
		
		String downloadRank = null;
		int resource = 0;
		double dValue = 0.00;
		
		// Counts below 1000 pass the whole number to the first resource, with zero or negative
		// shown as 0; larger counts set resource and a scaled dValue and leave downloadRank null.
		if (0 >= downloadRankInt) {
			downloadRank = context.getString(download_rank_m,0);
		} else if (1000 > downloadRankInt) {
			downloadRank = context.getString(download_rank_m, downloadRankInt);
		} else if (1000000 > downloadRankInt) {
			resource = download_rank_k;
			dValue = ((double)downloadRankInt) / 1000;
		} else if (1000000000 > downloadRankInt) {
			resource = download_rank_b;
			dValue = ((double)downloadRankInt) / 1000000;
		} else {
			resource = download_rank_t;
			dValue = ((double)downloadRankInt) / 1000000000;
		}
		
		if (null == downloadRank) {
			// One decimal precedes the resource text, so 2,500 gives 2.5 and 1,500,000 gives 1.5.
			downloadRank = String.format("%.1f" + context.getString(resource), dValue);
		}
		
		return downloadRank;
	}

}
