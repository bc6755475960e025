/*
 * Keeps a row's child views so that a recycled row can be refilled without looking them up again.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.widget.Button;
import android.widget.TextView;

/**
 * Row holder of NormalAppAdapter: itemView and actionButton on app rows, headerText on header
 * rows.
 */
final class ViewHolder {
	NormalAppItemView itemView;
	TextView headerText;
	Button actionButton;
}
