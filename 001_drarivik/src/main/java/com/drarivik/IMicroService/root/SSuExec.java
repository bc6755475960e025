/*
 * Finds a su binary by probing a fixed list of paths, and runs shell commands through it while
 * collecting stdout and stderr. EnterRoot proves root by running id on a worker thread and caches
 * in rootGranted whether the output showed uid=0; getRootService then reads that cache.
 * getInstance keeps one shared instance, so every caller sees the same cached flag.
 */
package com.drarivik.IMicroService.root;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Root shell: looks for the su binary and runs commands through it.
 */
public class SSuExec {
	public static interface OnRootListener {
		public void onRootListener(int result);
	}

	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/sbin/su", "/vendor/bin/su", "/su/bin/su", "/data/local/xbin/su", "/data/local/bin/su" };

	private static SSuExec instance = null;

	/**
	 * volatile, so the worker thread's write in EnterRoot is visible to other threads calling
	 * getRootService.
	 */
	private volatile boolean rootGranted = false;

	public synchronized static SSuExec getInstance() {
		if (instance == null)
			instance = new SSuExec();

		return instance;
	}

	/**
	 * The first existing path wins, in array order. null means none of the paths exists.
	 */
	private static String findSu() {
		for (String path : SU_PATHS) {
			if (new File(path).exists())
				return path;
		}
		return null;
	}

	/** Whether the phone has a su binary. */
	public boolean IsMobileRoot() {
		return findSu() != null;
	}

	/** Whether su has already granted this app a root shell. */
	public boolean getRootService() {
		return rootGranted;
	}

	/**
	 * Asks su for root on a worker thread and reports 0 (granted) or 1 (refused, or no su) to l.
	 */
	public boolean EnterRoot(final OnRootListener l, Context context) {
		new Thread("SSuExec") {
			@Override
			public void run() {
				// id prints the effective user; when the shell really runs as root, its stdout
				// contains uid=0.
				String[] res = rootcmdwithres("id\n");
				rootGranted = res != null && res[0].contains("uid=0");
				if (l != null)
					l.onRootListener(rootGranted ? 0 : 1);
			}
		}.start();
		// Returns at once, before the outcome is known, so the result reaches the caller only
		// through l.
		return true;
	}

	/** Runs cmd in a su shell; returns {stdout, stderr}, or null when su cannot run. */
	public String[] rootcmdwithres(String cmd) {
		String su = findSu();
		if (su == null)
			return null;
		try {
			Process process = new ProcessBuilder(su).start();
			OutputStream os = process.getOutputStream();
			// The trailing exit ends the shell after the command, so the stdout read below reaches
			// end of stream instead of blocking.
			os.write((cmd + "\nexit\n").getBytes("UTF-8"));
			os.flush();
			os.close();
			final ByteArrayOutputStream err = new ByteArrayOutputStream();
			final InputStream errStream = process.getErrorStream();
			// stderr is drained on its own thread while stdout is read here, so a full pipe on
			// either stream cannot stall the process.
			Thread errReader = new Thread() {
				@Override
				public void run() {
					copy(errStream, err);
				}
			};
			errReader.start();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(process.getInputStream(), out);
			// join comes before the result is built, so err holds all of stderr.
			errReader.join();
			process.waitFor();
			return new String[] { out.toString("UTF-8"), err.toString("UTF-8") };
		} catch (IOException e) {
			return null;
		} catch (InterruptedException e) {
			return null;
		}
	}

	/**
	 * Reads until end of stream in 1 KB chunks. A read error stops the copy and keeps what was
	 * already read.
	 */
	private static void copy(InputStream in, ByteArrayOutputStream out) {
		byte[] buf = new byte[1024];
		int n;
		try {
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			in.close();
		} catch (IOException e) {
		}
	}
}
