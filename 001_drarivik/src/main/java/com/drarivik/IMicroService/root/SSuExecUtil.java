/*
 * Wraps the SSuExec singleton so callers can check for root, request root with a callback, and run
 * a root shell command whose output is reduced to one result code. EnterRoot stores the caller's
 * listener and registers this object with SSuExec. When SSuExec calls back, onRootListener maps
 * the raw result to ROOT_S_INTER or ROOT_F_INTER and forwards it. rootcmd classifies pm output
 * into SUCCESS, INSTALL_INSUFFICIENT_STORAGE or OTHER_ERROR.
 */
package com.drarivik.IMicroService.root;

import android.content.Context;

public class SSuExecUtil implements SSuExec.OnRootListener {
	public static interface OnRootListenerInter {
		public void onRootListener(int result);
	}

	/**
	 * ROOT_S_INTER and ROOT_F_INTER are the codes listeners receive, while SUCCESS,
	 * INSTALL_INSUFFICIENT_STORAGE and OTHER_ERROR are what rootcmd returns. SUCCESS and
	 * ROOT_F_INTER both equal 1, so the two sets must not be compared with each other.
	 */
	public static final int ROOT_S_INTER = 0;// 成功
	public static final int ROOT_F_INTER = 1;// 失败
	public static final int SUCCESS = 1;
	public static final int INSTALL_INSUFFICIENT_STORAGE = 2;
	public static final int OTHER_ERROR = 3; // 其它错误

	/**
	 * Only one listener is held. A second EnterRoot call before the first callback arrives
	 * replaces it, and the earlier caller is then not notified.
	 */
	private OnRootListenerInter listener;

	private static SSuExecUtil instance = null;

	public synchronized static SSuExecUtil getInstance() {
		if (instance == null)
			instance = new SSuExecUtil();

		return instance;
	}

	public static boolean IsMobileRoot() {

		return SSuExec.getInstance().IsMobileRoot();
	}

	public static boolean getRootService() {

		return SSuExec.getInstance().getRootService();
	}

	public boolean EnterRoot(OnRootListenerInter l, Context context) {

		this.listener = l;

		return SSuExec.getInstance().EnterRoot(this, context);
	}

	@Override
	public void onRootListener(int result) {
		if (listener != null) {
			// Raw results other than 0 or 1 are dropped without notifying the listener.
			if (result == 0) {
				listener.onRootListener(ROOT_S_INTER);
			} else if (1 == result) {
				listener.onRootListener(ROOT_F_INTER);
			}
		}
	}

	/**
	 * Reads pm output, {stdout, stderr}. The result is SUCCESS if stdout contains "Success", and
	 * INSTALL_INSUFFICIENT_STORAGE if stderr reports that failure. Anything else, including no
	 * output, gives OTHER_ERROR.
	 */
	public static int rootcmd(String cmd) {
		String[] res = SSuExec.getInstance().rootcmdwithres(cmd);
		if (null != res && res.length > 0) {
			if (res[0].contains("Success")) {
				return SUCCESS;
			}
			if (res[1].contains("Failure")) {
				if (res[1].contains("INSTALL_FAILED_INSUFFICIENT_STORAGE")) {
					return INSTALL_INSUFFICIENT_STORAGE;
				}
			}
		}
		return OTHER_ERROR;
	}
}
