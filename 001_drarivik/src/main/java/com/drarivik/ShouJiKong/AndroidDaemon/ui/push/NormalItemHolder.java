/*
 * Keeps an app row's item view and action button so a recycled row can reuse them.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.widget.Button;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.NormalAppItemView;

/**
 * Holder of PushListAdapter's other rows.
 */
final class NormalItemHolder {
	NormalAppItemView itemView;
	Button button;
}
