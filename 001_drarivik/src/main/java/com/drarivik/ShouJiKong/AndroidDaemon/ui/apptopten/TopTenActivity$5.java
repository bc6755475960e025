package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.widget.AbsListView;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ScrollListener;

final class TopTenActivity$5 implements ScrollListener {
	final TopTenActivity activity;

	TopTenActivity$5(TopTenActivity activity) {
        this.activity = activity;
    }

    /**
     * State 2 is SCROLL_STATE_FLING. Icon loading pauses while flinging. On idle or touch scroll,
     * icons are re-enabled, the list is redrawn and FaceManager resumes, but only if they had been
     * paused.
     */
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    	if (2 == scrollState)
    		activity.adapter.setIconsEnabled(false);
    	else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
    		if (!activity.adapter.isIconsEnabled()) {
    			activity.adapter.setIconsEnabled(true);
    			activity.adapter.notifyDataSetChanged();
    			FaceManager.getInstance().resume();
    		}
    	} else if (!activity.adapter.isIconsEnabled()) {
    		activity.adapter.setIconsEnabled(true);
    		activity.adapter.notifyDataSetChanged();
    		FaceManager.getInstance().resume();
    	}
    }

    public final void onScrolled(AbsListView view, int firstVisibleItem)
    {
    }
}
