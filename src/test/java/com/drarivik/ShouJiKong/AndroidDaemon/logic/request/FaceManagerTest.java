package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/** Image loading asks FaceManager for a picture and finds its bytes in the file cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class FaceManagerTest {

	@Test
	public void imageLandsInTheFileCache() throws Exception {
		byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, 3};
		// The image host named in the code is reached on the local server under its own name.
		NetTestApp.answer("/static.images.example/icons/7.png", png);
		// FileCache writes only with enough free space on the data partition.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		File target = new File(DaemonApplication.instance.getCacheDir(), "icons/7.png");
		target.getParentFile().mkdirs();
		final String[] tag = new String[1];
		final NetTestApp.Result result = new NetTestApp.Result();

		FaceManager.getInstance().enqueue(new ImageCallback() {
			@Override
			public void onResponse(String t, Response response) {
				tag[0] = t;
				result.onResult(0, response);
			}
		}, "7", "http://static.images.example/icons/7.png", target, null);
		NetTestApp.idleUntil(result);

		assertEquals("7", tag[0]);
		assertEquals(ResponseCode.Succeed, result.response.getResponseCode());
		assertArrayEquals(png, Files.readAllBytes(target.toPath()));
	}
}
