/*
 * Returns two constants, a product id and an upload address, which are the same for every
 * instance.
 */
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
	private static final String REPORT_URL = "http://infoc.report.example/c/";

	KInfoControl(Context context) {
	}

	int getProductID() {
		return PRODUCT_ID;
	}

	String getReportUrl() {
		return REPORT_URL;
	}
}
