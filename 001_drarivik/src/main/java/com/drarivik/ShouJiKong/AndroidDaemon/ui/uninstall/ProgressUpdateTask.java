/*
 * Draws one progress step in the dialog built by startUninstall, as text current/total and as a
 * whole-number percentage; 2 of 3 gives 66 and a moving bar at 0.66.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import com.drarivik.ShouJiKong.AndroidDaemon.R;

final class ProgressUpdateTask implements Runnable {

	final ProgressListener listener;
	final int current;
	final int total;
	
	ProgressUpdateTask(ProgressListener l, int index, int max) {
		listener = l;
		current = index;
		total = max;
	}
	
	@Override
	public void run() {
		// Does nothing if the dialog was never built.
		if (listener.fragment.progressText != null) {
			listener.fragment.progressText.setText(listener.fragment.getString(R.string.progress_text, 
										current + "/" + total));		
			listener.fragment.progressBar.setProgress(current * 100 / total);
			
			if(listener.fragment.getActivity() != null && !listener.fragment.getActivity().isFinishing())
			{
				listener.fragment.progressMove.setProgress(listener.fragment.progressBar.getProgress() / (float)100);
			}
		}
	}

}
