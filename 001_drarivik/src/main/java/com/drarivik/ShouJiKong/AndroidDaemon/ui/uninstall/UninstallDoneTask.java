/*
 * Ends a queued batch once the step equals the total. It dismisses the progress dialog and shows a
 * success toast if every app was uninstalled, otherwise the uninstalled and failed counts; 3 of 5
 * gives 3 and 2.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.R;

final class UninstallDoneTask implements Runnable {

	final ProgressListener listener;
	final int current;
	final int total;

	UninstallDoneTask(ProgressListener l, int index, int max) {
		listener = l;
		current = index;
		total = max;
	}

	@Override
	public void run() {
		if (current == total) {
			listener.fragment.progressDialog.dismiss();
			int count = listener.fragment.uninstallQueue.getUninstalledCount();
			if (count == total) {
				Toast.makeText(listener.fragment.getActivity(), 
						listener.fragment.getString(R.string.uninstall_succeed, total), 
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(listener.fragment.getActivity(), 
						listener.fragment.getString(R.string.installation_failed, count, total - count), 
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
