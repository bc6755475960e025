/*
 * Makes a binary patch with jbsdiff's Diff from two byte arrays. It checks that ApkPatch.patchApk
 * rebuilds exactly the new bytes and returns 0, and that a file that is not a patch gives a
 * non-zero result.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.apkpatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import io.sigpipe.jbsdiff.Diff;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A patch upgrade rebuilds the new APK from the installed one; a bad patch is reported. */
@RunWith(RobolectricTestRunner.class)
public class ApkPatchTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void patchRebuildsTheNewApk() throws Exception {
		// 20000 random bytes from seed 1, with bytes 5000 to 5399 flipped by XOR 0x5a, give a new
		// file that differs only in that one region.
		byte[] oldApk = new byte[20000];
		new Random(1).nextBytes(oldApk);
		byte[] newApk = oldApk.clone();
		for (int i = 5000; i < 5400; i++)
			newApk[i] ^= 0x5a;
		File oldFile = tmp.newFile("old.apk");
		File patchFile = tmp.newFile("app.patch");
		// The output file is not created beforehand; patchApk writes it.
		File out = new File(tmp.getRoot(), "new.apk");
		Files.write(oldFile.toPath(), oldApk);
		FileOutputStream patch = new FileOutputStream(patchFile);
		Diff.diff(oldApk, newApk, patch);
		patch.close();

		assertEquals(0, ApkPatch.patchApk(oldFile.getPath(), patchFile.getPath(), out.getPath()));
		assertArrayEquals(newApk, Files.readAllBytes(out.toPath()));
	}

	@Test
	public void aDownloadThatIsNoPatchFails() throws Exception {
		File oldFile = tmp.newFile("old.apk");
		File patchFile = tmp.newFile("app.patch");
		Files.write(oldFile.toPath(), new byte[100]);
		// An HTML error page lies where the patch should be, as a failed download would leave it.
		Files.write(patchFile.toPath(), "<html>not found</html>".getBytes("UTF-8"));

		assertNotEquals(0, ApkPatch.patchApk(oldFile.getPath(), patchFile.getPath(), new File(tmp.getRoot(), "new.apk").getPath()));
	}
}
