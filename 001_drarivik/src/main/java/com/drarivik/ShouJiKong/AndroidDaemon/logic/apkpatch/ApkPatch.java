/*
 * Reads the old APK and the patch fully into memory, applies the bsdiff patch with jbsdiff, and
 * streams the result into the output file. Any failure is logged and reported as -1.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.apkpatch;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Rebuilds a new APK from the installed one and a downloaded bsdiff patch.
 */
public final class ApkPatch {
	private static final String TAG = "ApkPatch";

	/** Writes oldApk patched by patchFile to outApk; 0 on success, -1 on failure. */
	public static int patchApk(String oldApk, String patchFile, String outApk) {
		OutputStream out = null;
		try {
			// Both inputs are loaded whole, so memory use grows with the APK and patch sizes.
			byte[] old = Files.readAllBytes(new File(oldApk).toPath());
			byte[] patch = Files.readAllBytes(new File(patchFile).toPath());
			// Opened only after both reads succeed, so a missing input never creates an output
			// file.
			out = new FileOutputStream(outApk);
			Patch.patch(old, patch, out);
			return 0;
		} catch (Exception e) {
			Logger.logException(TAG, e);
			return -1;
		} finally {
			// The stream is closed on every path; errors from close are ignored.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
