package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

/**
 * Title click handler. It stamps path value 3 onto mapPath2 before opening screen 2. If mapPath2
 * is null, the click does nothing.
 */
final class TopTenActivity$1 implements View.OnClickListener {
	final TopTenActivity activity;

	TopTenActivity$1(TopTenActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        if (activity.mapPath2 != null) {
            activity.mapPath2.setCurrentPathValue(3);
            UiManager.getInstance().startActivity(2, 1, null, activity.mapPath2, activity.getParent());
        }
    }
}
