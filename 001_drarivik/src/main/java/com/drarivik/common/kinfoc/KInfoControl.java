package com.drarivik.common.kinfoc;

import android.content.Context;

/**
 * Where and as which product the reports are uploaded.
 */
class KInfoControl {
	private static final int PRODUCT_ID = 1;

	/**
	 * The upload address. Every record is posted here.
	 */
	static String sReportUrl = "http://infoc.report.example/c/";

	KInfoControl(Context context) {
	}

	int getProductID() {
		return PRODUCT_ID;
	}

	String getReportUrl() {
		return sReportUrl;
	}
}
