/*
 * Starts reporting by initializing the KInfocClient singleton for the given context.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;

/**
 * Readies reporting when the application starts.
 */
final class SdkInitializer {

	static void init(Context context) {
		KInfocClient.getInstance(context).initialize();
	}
}
