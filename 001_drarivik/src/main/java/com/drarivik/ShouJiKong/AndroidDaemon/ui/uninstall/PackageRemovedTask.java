/*
 * Removes an uninstalled package from the loaded list. Its row is found by package name through
 * the adapter, and a negative index or one past appList is ignored. After removal it shows a toast
 * if the app was flagged as auto-uninstalling and refreshes the selection so removed rows stop
 * counting. Once no rows remain it shows the empty view, reports a tab-show event and marks the
 * fragment finished.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.common.kinfoc.KInfocReporter;

final class PackageRemovedTask implements Runnable {

	final PackageChangeReceiver receiver;
	final String packageName;
	
	PackageRemovedTask(PackageChangeReceiver w, String name) {
		receiver = w;
		packageName = name;
	}
	
	@Override
	public void run() {
		if (receiver.fragment.adapter != null && receiver.fragment.appList != null) {
			int index = receiver.fragment.adapter.positionOf(packageName);
			// Bounds are checked against appList because the index is then used to read from it.
			if (index >= 0 && index < receiver.fragment.appList.size()) {
				ListAppBean item = receiver.fragment.appList.get(index);
				if (item != null && receiver.fragment.adapter != null) {
					receiver.fragment.adapter.removeItem(item, index);
					if (item.isAtuoUninstalling()) {
						Toast.makeText(receiver.fragment.getActivity(), 
								receiver.fragment.getString(R.string.toast_auto_uninstalled_detail, item.getName()), 
								Toast.LENGTH_SHORT).show();
					}					
				}					
				receiver.fragment.refreshSelection();
				
				if (receiver.fragment.adapter != null) {
					if (receiver.fragment.adapter.getCount() <= 0) {
						if (receiver.fragment.rootView != null) {
							receiver.fragment.rootView.findViewById(R.id.pb_loading).setVisibility(View.GONE);
							receiver.fragment.rootView.findViewById(R.id.add_shortcut_layout).setVisibility(View.GONE);
							receiver.fragment.rootView.findViewById(android.R.id.list).setVisibility(View.GONE);
							View emptyView = receiver.fragment.rootView.findViewById(R.id.empty_view);
							emptyView.setVisibility(View.VISIBLE);
							String str = "2_" + receiver.fragment.getString(R.string.text_tab_update_time) + "_"
												+ receiver.fragment.getString(R.string.text_tab_xnw) + "("
												+ receiver.fragment.getString(R.string.text_tab_complete) + ")";
							KInfocReporter.reportTabShow(str);
							TextView textView = (TextView)receiver.fragment.rootView.findViewById(R.id.tv_description);
							
							if(textView != null)
							{
								textView.setText(R.string.no_apps_found);
							}
							receiver.fragment.finished = true;
						}
					}
				}
			}
		}
	}
}
