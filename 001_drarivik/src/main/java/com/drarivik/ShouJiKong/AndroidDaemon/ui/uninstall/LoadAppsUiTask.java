/*
 * Shows the loaded list: it attaches the adapter, makes the list and shortcut bar visible, and
 * hides the spinner and the empty view. When no apps were found it switches to the empty view
 * instead, reports a tab-show event, sets the no-apps text and marks the fragment finished.
 * Nothing happens once the fragment's list view is gone.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import android.view.View;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.common.kinfoc.KInfocReporter;

final class LoadAppsUiTask implements Runnable {

	final LoadAppsThread owner;

	LoadAppsUiTask(LoadAppsThread thread) {
		owner = thread;
	}

	@Override
	public void run() {
		AppUninstallFragment frag = owner.owner.fragment;
		if (frag.listView != null) {
			frag.listView.setAdapter(frag.adapter);
			if (frag.rootView != null) {
				frag.rootView.findViewById(R.id.add_shortcut_layout).setVisibility(View.VISIBLE);
				frag.rootView.findViewById(android.R.id.list).setVisibility(View.VISIBLE);
				frag.rootView.findViewById(R.id.pb_loading).setVisibility(View.GONE);
				frag.rootView.findViewById(R.id.empty_view).setVisibility(View.GONE);
			}
			// Checked after the list was made visible, so an empty result overrides the visibility
			// just set.
			if (frag.appList == null || (frag.appList.size() <= 0)) {
				if (frag.rootView != null) {
					frag.rootView.findViewById(R.id.add_shortcut_layout).setVisibility(View.GONE);
					frag.rootView.findViewById(R.id.pb_loading).setVisibility(View.GONE);
					frag.rootView.findViewById(android.R.id.list).setVisibility(View.GONE);
					View emptyView = frag.rootView.findViewById(R.id.empty_view);
					emptyView.setVisibility(View.VISIBLE);
					String str = "2_" + frag.getString(R.string.text_tab_update_time) + "_" + frag.getString(R.string.text_tab_xnw) + "(" +
				                  frag.getString(R.string.text_tab_complete) + ")";
					KInfocReporter.reportTabShow(str);
					TextView textView = (TextView)frag.rootView.findViewById(R.id.tv_description);
					
					if(textView != null)
					{
						textView.setText(R.string.no_apps_found);
					}

					frag.finished = true;
				}
			}
		}
	}
}
