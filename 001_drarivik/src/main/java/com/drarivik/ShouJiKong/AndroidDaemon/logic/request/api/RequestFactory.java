/*
 * Maps an API type code to the ApiRequest subclass that builds its URL and parses its reply,
 * passing type, category and params straight to that class's constructor. Several codes share one
 * class: six go to AppListRequest, three to UpdateRequest and two to CatalogItemRequest. Codes
 * with no case, such as 0, 9 or 12, return null, so callers must check the result before queuing
 * it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request.api;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.request2.ApiRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request2.AppDetailRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request2.AppListRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request2.CatalogItemRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request2.CatalogListRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request2.DownloadingListRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request2.HomeThemeRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request2.NeedListRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request2.QuickTipsRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request2.RecommendRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request2.SearchRecommendRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request2.TagListRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request2.TopicAppsRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request2.UpdateRequest;

import java.util.HashMap;

/**
 * Picks the request class for an API type; null for a type that has none.
 */
public final class RequestFactory {

	/**
	 * The argument order flips here: the factory takes category first, while every constructor
	 * takes type first.
	 */
	public static ApiRequest create(int category, int type, HashMap<String, Object> params) {
		switch (type) {
		case 1:
			return new AppDetailRequest(type, category, params);
		case 2:
			return new CatalogListRequest(type, category, params);
		case 3:
		case 4:
		case 5:
		case 11:
		case 15:
		case 20:
			// Six codes share AppListRequest, and each one is passed through as the type argument.
			return new AppListRequest(type, category, params);
		case 6:
			return new HomeThemeRequest(type, category, params);
		case 7:
			return new QuickTipsRequest(type, category, params);
		case 8:
		case 23:
		case 24:
			return new UpdateRequest(type, category, params);
		case 10:
			return new TopicAppsRequest(type, category, params);
		case 13:
		case 25:
			return new CatalogItemRequest(type, category, params);
		case 14:
			return new TagListRequest(type, category, params);
		case 16:
			return new SearchRecommendRequest(type, category, params);
		case 19:
			return new NeedListRequest(type, category, params);
		case 28:
			return new RecommendRequest(type, category, params);
		case 30:
			return new DownloadingListRequest(type, category, params);
		default:
			return null;
		}
	}
}
