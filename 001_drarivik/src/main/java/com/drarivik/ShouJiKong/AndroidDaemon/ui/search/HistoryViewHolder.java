/*
 * Caches one history row's child views as the row's tag, so recycled rows skip repeated
 * findViewById lookups.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class HistoryViewHolder {
	TextView rankText;
	TextView nameText;
	View dividerTop;
	View dividerBottom;
	ImageView deleteButton;
}
