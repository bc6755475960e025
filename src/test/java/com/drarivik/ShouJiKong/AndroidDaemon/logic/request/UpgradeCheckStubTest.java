/*
 * Talks to a MarketServer directly over HttpURLConnection, without the app's request classes, to
 * pin down the upgrade-check protocol the server speaks. Each test starts and stops a server of
 * its own. The POST body is the output of the app's own CompressMgr, so the server must accept
 * that format. The answer maps package names to offers, and an offered download URL must honour a
 * Range request with a 206 and matching headers.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.compression.CompressMgr;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.market.MarketServer;

/**
 * The upgrade check as the app sends it to the stand-in server: the installed versions as JSON,
 * gzipped by the app's compressor and posted as octet-stream without Content-Encoding; then the
 * offered APK resumed from an offset, as the download manager does.
 */
public class UpgradeCheckStubTest {

	private MarketServer server;

	@Before
	public void startServer() throws Exception {
		server = new MarketServer(0);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void offersOnlyNewerVersionsWithResumableApks() throws Exception {
		// wordgarden is sent as 250 against the server's 300, so it gets an offer; blockdrop is
		// sent as 120 and must get none.
		byte[] json = "{\"data\":[{\"pkName\":\"org.example.wordgarden\",\"versionCode\":250},{\"pkName\":\"org.example.blockdrop\",\"versionCode\":120}]}"
				.getBytes(StandardCharsets.UTF_8);
		HttpURLConnection post = (HttpURLConnection) new URL(server.getBaseUrl()
				+ "app/api/cdn/apkListNewPatch.json?channel=2011&sjk_language=en").openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/octet-stream");
		try (OutputStream out = post.getOutputStream()) {
			// The whole JSON is compressed in one call from offset 0, and only the compressed
			// bytes are posted.
			out.write(CompressMgr.CompressStream(json, 0, json.length));
		}
		// Reading the input stream sends the request; the data object in the answer is keyed by
		// package name.
		JSONObject found = new JSONObject(read(post.getInputStream())).getJSONObject("data");

		assertFalse(found.has("org.example.blockdrop"));
		JSONObject offer = found.getJSONObject("org.example.wordgarden");
		assertEquals(300, offer.getInt("versionCode"));

		int size = offer.getInt("size");
		HttpURLConnection get = (HttpURLConnection) new URL(offer.getString("downloadUrl")).openConnection();
		// Asks for everything from byte 1000 on. For a size of 5000, say, the server must answer
		// 206 with Content-Range bytes 1000-4999/5000 and a length of 4000, so the offered APK
		// must be larger than 1000 bytes.
		get.setRequestProperty("Range", "bytes=1000-");
		assertEquals(206, get.getResponseCode());
		assertEquals("bytes 1000-" + (size - 1) + "/" + size, get.getHeaderField("Content-Range"));
		assertEquals(size - 1000, get.getContentLengthLong());
		get.disconnect();
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read blocks until there is data or the stream ends; at the end it returns -1, which ends
		// the loop.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
