/*
 * Runnable posted after a root request is refused. It shows a short notice when a top activity is
 * present. It then disables whichever targets the given controller holds through the controller's
 * callback.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.applist;

import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

/**
 * Posted after root is denied: shows a short toast if a top activity exists, then disables the
 * controller's app or queues.
 */
final class RootDeniedTask implements Runnable
	{
		final AppSwitchController controller;

		RootDeniedTask(AppSwitchController appSwitcher)
		{
			controller = appSwitcher;
		}

		@Override
		public final void run()
		{
			// Checks both the manager and its top activity for null, so the toast is skipped, not
			// crashed, when no UI is showing.
			if(UiManager.getInstance() != null)
			{
				if(UiManager.getInstance().getTopActivity() != null)
				Toast
				.makeText(UiManager.getInstance().getTopActivity(),
						R.string.root_denied_uninstall, Toast.LENGTH_SHORT).show();
			}
			// The app and the queues are checked separately, so both are disabled when both are
			// set, and nothing happens when neither is.
			if (controller.app != null) {
				controller.callback.disableApp(controller.app);
			}
			if (controller.queues != null){
				controller.callback.disableQueues(controller.queues);
			}
		}

	}
