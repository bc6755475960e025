/*
 * A lazily created singleton that forwards su detection, root state, root requests and root
 * command runs to SSuExecUtil. requestRoot wraps the caller's RootListener in SSuExecUtil's own
 * callback type, so the result code passes through unchanged.
 */
package com.drarivik.IMicroService.root;

import android.content.Context;

/**
 * Root access under the names the current code uses; the work is done by SSuExecUtil and SSuExec.
 */
public final class RootAccess {
	private static RootAccess instance = null;

	/**
	 * synchronized, so two first callers cannot each create an instance.
	 */
	public synchronized static RootAccess getInstance() {
		if (instance == null)
			instance = new RootAccess();

		return instance;
	}

	public static boolean hasSuBinary() {
		return SSuExecUtil.IsMobileRoot();
	}

	public static boolean hasRootAccess() {
		return SSuExecUtil.getRootService();
	}

	public void requestRoot(final RootListener listener, Context context) {
		// The anonymous adapter only relays the int, so RootListener's codes are whatever
		// SSuExecUtil reports.
		SSuExecUtil.getInstance().EnterRoot(new SSuExecUtil.OnRootListenerInter() {
			@Override
			public void onRootListener(int result) {
				listener.onResult(result);
			}
		}, context);
	}

	/** Runs a pm command as root: SSuExecUtil.SUCCESS, INSTALL_INSUFFICIENT_STORAGE or OTHER_ERROR. */
	public static int installApk(String cmd) {
		return SSuExecUtil.rootcmd(cmd);
	}
}
