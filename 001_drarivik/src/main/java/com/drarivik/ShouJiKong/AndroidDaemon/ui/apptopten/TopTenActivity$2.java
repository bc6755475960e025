package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.app.Activity;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;

/**
 * Title centre button: opens the launcher's menu, as the home tab's centre button does.
 */
final class TopTenActivity$2 implements View.OnClickListener {
	final TopTenActivity activity;

	TopTenActivity$2(TopTenActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        Activity parent = activity.getParent();
        if (parent instanceof MainTabActivity) {
            ((MainTabActivity) parent).showMenu(false);
        }
    }
}
