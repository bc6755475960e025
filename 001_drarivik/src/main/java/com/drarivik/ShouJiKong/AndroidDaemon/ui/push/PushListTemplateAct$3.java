package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.widget.AbsListView;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ScrollListener;

/**
 * Icons are turned off while flinging. Only when they were off does idle or a touch scroll
 * re-enable them, redraw the rows and resume FaceManager, so stopping after a plain drag does not
 * redraw.
 */
final class PushListTemplateAct$3 implements ScrollListener {

	final PushListTemplateAct activity;

	@Override
	public final void onScrollStateChanged(AbsListView view, int i) {
		if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == i) {
			activity.adapter.setIconsEnabled(false);
		} else {
			if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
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
	}

	@Override
	public final void onScrolled(AbsListView absListview, int i) {
	}

	PushListTemplateAct$3(PushListTemplateAct pushlisttemplateact) {
		activity = pushlisttemplateact;
	}
}
