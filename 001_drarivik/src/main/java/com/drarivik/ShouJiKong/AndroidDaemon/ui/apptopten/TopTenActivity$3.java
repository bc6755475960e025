package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.view.View;

/**
 * Opens the title layout's detail view, using the current path and the parent activity.
 */
final class TopTenActivity$3 implements View.OnClickListener {
	final TopTenActivity activity;

	TopTenActivity$3(TopTenActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.titleLayout.openDetail(activity.mapPath2, activity.getParent());
    }
}
