/*
 * Caches a result row's child views as its tag; it has no delete icon.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.View;
import android.widget.TextView;

final class ResultViewHolder {
	TextView rankText;
	TextView nameText;
	View dividerTop;
	View dividerBottom;
}
