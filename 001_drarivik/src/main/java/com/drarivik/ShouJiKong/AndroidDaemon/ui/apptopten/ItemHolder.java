/*
 * Keeps a row's child views so that a recycled row can be refilled without looking them up again.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.widget.Button;

/**
 * Row holder of AppTopTenAdapter: topicView is set on topic rows, appView and actionButton on app
 * rows.
 */
final class ItemHolder {
	TopicItem topicView;
	NormalAppItemView appView;
	Button actionButton;
}
