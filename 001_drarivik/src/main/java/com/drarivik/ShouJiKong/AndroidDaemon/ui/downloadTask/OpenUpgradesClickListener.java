/*
 * Takes the user from the download list to the host's update tab. It goes from the fragment to its
 * activity, and from there to that activity's parent.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.app.Activity;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ActionCallback;
import com.drarivik.common.kinfoc.KInfocReporter;

/**
 * Button in the empty view. It reports the tab show and then switches the host to tab 2. Nothing
 * happens when the fragment has no activity or the parent does not implement ActionCallback.
 */
final class OpenUpgradesClickListener implements View.OnClickListener {
    final DownloadListFragment fragment;

    OpenUpgradesClickListener(final DownloadListFragment target) {
        fragment = target;
    }

    @Override
    public final void onClick(final View v) {
        // getActivity returns null once the fragment is detached, so a late click is dropped.
        if (fragment.getActivity() != null) {
            Activity parent = fragment.getActivity().getParent();
            if (parent != null && parent instanceof ActionCallback) {
                // The reported name is "1_" followed by the manager_app string and then the update
                // string in parentheses. It is reported only when the tab switch is also about to
                // happen.
                KInfocReporter.reportTabShow("1_" + fragment.getString(R.string.manager_app) + "(" + fragment.getString(R.string.update) + ")");
                ((ActionCallback) parent).switchTab(2);
            }
        }
    }
}
