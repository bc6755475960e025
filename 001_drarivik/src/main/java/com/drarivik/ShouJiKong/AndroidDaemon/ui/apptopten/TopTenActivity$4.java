package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.view.View;

/**
 * Passes the title click to navigate along with the current path.
 */
final class TopTenActivity$4 implements View.OnClickListener {
	final TopTenActivity activity;

	TopTenActivity$4(TopTenActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.navigate(activity.mapPath2);
    }
}
