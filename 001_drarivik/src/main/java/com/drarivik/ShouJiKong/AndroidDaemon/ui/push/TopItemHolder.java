/*
 * Keeps the first row's template view, and its button as a plain View.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.view.View;

/**
 * Holder of PushListAdapter's first row.
 */
final class TopItemHolder {
	PushListTemplateTopItemView itemView;
	View button;
}
