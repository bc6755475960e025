package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import static org.junit.Assert.assertEquals;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppScanResult;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The upgrade check posts the installed apps and gets one patch entry per app with an update. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class UpgradeRequestManagerTest {

	@Test
	public void patchListComesBackToTheSubmitter() throws Exception {
		NetTestApp.answer("/app/api/cdn/apkListNewPatch.json", "{\"data\":{\"org.example.notes\":"
				+ "{\"id\":7,\"pkname\":\"org.example.notes\",\"versionCode\":13,\"patchLoadUrl\":\"7/12-13.patch\"}}}");
		ListAppBean notes = new ListAppBean();
		notes.setPkname("org.example.notes");
		notes.setVersioncode(12L);
		ListAppBean maps = new ListAppBean();
		maps.setPkname("org.example.maps");
		maps.setVersioncode(3L);
		ArrayList<ListAppBean> installed = new ArrayList<ListAppBean>();
		installed.add(notes);
		installed.add(maps);
		final NetTestApp.Result result = new NetTestApp.Result();
		final ArrayList<?>[] submitted = new ArrayList<?>[1];

		UpgradeRequestManager.getInstance().submit(new ResponseCallback() {
			@Override
			public void onResponse(Response response, ArrayList<ListAppBean> apps) {
				submitted[0] = apps;
				result.onResult(0, response);
			}
		}, installed);
		NetTestApp.idleUntil(result);

		assertEquals(installed, submitted[0]);
		assertEquals(ResponseCode.Succeed, result.response.getResponseCode());
		ArrayList<ArrayList<AppScanResult>> found = (ArrayList<ArrayList<AppScanResult>>) result.response.getData();
		assertEquals(1, found.size());
		assertEquals(13, found.get(0).get(0).getVersionCode());
		assertEquals("https://static.cdn.example/patch/7/12-13.patch", found.get(0).get(0).getPatchLoadUrl());
	}
}
