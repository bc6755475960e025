/*
 * Reports how many pixels a row grew after its panel opened.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import android.view.View;

public interface SizeChangeListener {
	void onItemResized(View itemView, int reviseValue);
}
