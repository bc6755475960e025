/*
 * Runs the two-step component fetch against NetTestApp's local server. JarUpdateRequest.send2 asks
 * for the jar's address, sending the component name and two codes, and FileDownloader.download
 * then fetches that address into the dex directory. Both answers are registered before any request
 * is sent. Each answer's key is the host name followed by the path, the form in which those URLs
 * reach the local server.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The component check asks for a jar's address, then downloads the jar, as ComptDexLoad does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class FileDownloaderTest {

	@Test
	public void componentJarIsFoundAndDownloaded() throws Exception {
		// Only an exact byte-for-byte arrival is checked, so a short array serves as the jar.
		byte[] jar = {'P', 'K', 3, 4, 20, 0, 8, 0};
		// The data.path in this JSON is the value the request later hands to the listener, and the
		// download uses that value as its address.
		NetTestApp.answer("/update.appservice.example/app/api/jarUpdate.json",
				"{\"data\":{\"path\":\"http://static.cdn.example/jar/dbcompt-5.jar\"}}");
		NetTestApp.answer("/static.cdn.example/jar/dbcompt-5.jar", jar);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("fName", "dbcompt");
		params.put("cCode", 4);
		params.put("iCode", 100);
		NetTestApp.Result pathResult = new NetTestApp.Result();
		new JarUpdateRequest().send2(pathResult, 0, params);
		NetTestApp.idleUntil(pathResult);
		// e() holds the parsed address; the cast fails if the request stored anything other than a
		// String.
		String url = (String) pathResult.response.e();
		assertEquals("http://static.cdn.example/jar/dbcompt-5.jar", url);

		File target = new File(DaemonApplication.instance.getFilesDir(), "dex/dbcompt_tmp.jar");
		final String[] downloaded = new String[1];
		final NetTestApp.Result fileResult = new NetTestApp.Result();
		FileDownloader.getInstance().download(new FileDownloadListener() {
			@Override
			public void onResult(String u, Response response) {
				downloaded[0] = u;
				fileResult.onResult(0, response);
			}

			@Override
			public void onStateChange(int state, String u, long current, long total) {
			}
		}, url, target);
		NetTestApp.idleUntil(fileResult);

		assertEquals(url, downloaded[0]);
		// For a download, a() gives the response code and e() a Boolean that must be true.
		assertEquals(ResponseCode.Succeed, fileResult.response.a());
		assertTrue((Boolean) fileResult.response.e());
		assertArrayEquals(jar, Files.readAllBytes(target.toPath()));
	}
}
