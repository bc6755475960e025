package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.UpgradeInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.NetTestApp.Result;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Screens ask RequestManager for a page id and an API type and get the parsed answer back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class RequestManagerTest {
	private static final String APPS = "{\"total\":2,\"data\":["
			+ "{\"id\":7,\"name\":\"Notes\",\"pkname\":\"org.example.notes\",\"version\":\"1.2\",\"versionCode\":12,"
			+ "\"size\":2048,\"downloadUrl\":\"http://dl.example/notes.apk\",\"logoUrl\":\"http://img.example/7.png\"},"
			+ "{\"id\":8,\"name\":\"Maps\",\"pkname\":\"org.example.maps\",\"versionCode\":3}]}";

	private static HashMap<String, Object> page(int page) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("rows", 20);
		return params;
	}

	@Test
	public void listRequestComesBackParsed() throws Exception {
		NetTestApp.answer("/app/api/cdn/mobile/app-timeline-list.json", APPS);
		Result result = new Result();
		RequestManager.getInstance().requestWithParams(101, result, 11, page(1));
		NetTestApp.idleUntil(result);

		assertEquals(11, result.type);
		assertEquals(ResponseCode.Succeed, result.response.getCode());
		List<ListAppBean> apps = (List<ListAppBean>) result.response.getData();
		assertEquals(2, apps.size());
		assertEquals("Notes", apps.get(0).getName());
		assertEquals("org.example.notes", apps.get(0).getPkname());
		assertEquals(12, apps.get(0).getVersioncode());
		assertEquals(2, apps.get(1).getTotalNum());
		assertEquals(8, apps.get(1).getId());
	}

	@Test
	public void detailRequestComesBackAsTheBeanTheDetailScreenReads() throws Exception {
		NetTestApp.answer("/app/api/cdn/app/7.json", "{\"data\":{\"appId\":7,\"name\":\"Notes\",\"pkname\":\"org.example.notes\","
				+ "\"version\":\"1.2\",\"versionCode\":12,\"size\":2048,\"downloadUrl\":\"http://dl.example/notes.apk\","
				+ "\"description\":\"Takes notes\",\"strImageUrls\":\"http://img.example/s1.png,http://img.example/s2.png\"}}");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", 7);
		Result result = new Result();
		RequestManager.getInstance().requestWithParams(102, result, 1, params);
		NetTestApp.idleUntil(result);

		assertEquals(ResponseCode.Succeed, result.response.getResponseCode());
		AppBean app = (AppBean) result.response.getData();
		// AppDetailActivity reads the name through getPackageName, the package through getAppId,
		// the download address through getCrc and the version code through getInstalls.
		assertEquals("Notes", app.getPackageName());
		assertEquals("org.example.notes", app.getAppId());
		assertEquals("http://dl.example/notes.apk", app.getCrc());
		assertEquals(12, app.getInstalls());
		assertEquals("1.2", app.getVersionName());
		assertEquals("Takes notes", app.getDisplayName());
		assertEquals(2, app.getTags().length);
	}

	@Test
	public void upgradeCheckOnItsOwnHttpsHostIsAnsweredByTheLocalServer() throws Exception {
		NetTestApp.answer("/update.app-market.example/app/api/autoUpdate.json",
				"{\"data\":{\"versionName\":\"2.0\",\"versionCode\":200,\"sType\":1}}");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", "d41d8cd9");
		params.put("vCode", 100);
		params.put("reqType", 1);
		Result result = new Result();
		RequestManager.getInstance().requestWithParams(0, result, 8, params);
		NetTestApp.idleUntil(result);

		assertEquals(ResponseCode.Succeed, result.response.getResponseCode());
		assertEquals(200, ((UpgradeInfo) result.response.getData()).getVersionCode());
	}

	@Test
	public void nonZeroResultCodeReachesTheListenerAsFailure() throws Exception {
		NetTestApp.answer("/app/api/cdn/countdownload.json", "{\"result\":{\"code\":3,\"msg\":\"busy\"}," + APPS.substring(1));
		Result result = new Result();
		RequestManager.getInstance().requestWithParams(103, result, 15, page(1));
		NetTestApp.idleUntil(result);

		assertEquals(15, result.type);
		assertEquals(ResponseCode.ParseError, result.response.getResponseCode());
		assertNull(result.response.getData());
	}

	@Test
	public void htmlPageReachesTheListenerAsFailure() throws Exception {
		NetTestApp.answer("/app/api/cdn/rankMonthTop.json", "  <HTML><body>Sign in to this network</body></html>");
		HashMap<String, Object> params = page(1);
		params.put("catalog", 2);
		Result result = new Result();
		RequestManager.getInstance().requestWithParams(104, result, 3, params);
		NetTestApp.idleUntil(result);

		assertEquals(ResponseCode.NeedReRequst, result.response.getResponseCode());
		assertNull(result.response.getData());
	}

	@Test
	public void cancelledRequestIsDroppedAndCanBeAskedAgain() throws Exception {
		NetTestApp.answer("/app/api/cdn/r/hot.json", APPS);
		NetTestApp.heldPath = "/app/api/cdn/r/hot.json";
		HashMap<String, Object> params = page(1);
		params.put("catalog", 1);
		params.put("subCatalog", 4);
		params.put("sortType", 0);
		Result first = new Result();
		RequestManager.getInstance().requestWithParams(105, first, 20, params);
		assertTrue(NetTestApp.received.await(10, TimeUnit.SECONDS));

		RequestManager.getInstance().cancelByCategory(105);
		NetTestApp.heldPath = null;
		NetTestApp.release.countDown();
		Result second = new Result();
		RequestManager.getInstance().requestWithParams(105, second, 20, params);
		NetTestApp.idleUntil(second);

		assertNull(first.response);
		assertEquals(2, ((List<?>) second.response.getData()).size());
	}
}
