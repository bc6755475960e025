/*
 * Extends the top-ten app adapter to add search-detail reporting for the search page. Page id,
 * name and flag live in static fields that setPageInfo fills. Both click paths send these values
 * to KInfocReporter.reportSearchDetail, so they must be set before any click. A button click
 * reports action 2. A row click reports action 1 and records its position in a static field, which
 * keeps that value until resetClickedPosition sets it to -1.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.AppActionCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.NormalAppAdapter;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.common.kinfoc.MapPath;

public final class SearchItemClickListener extends NormalAppAdapter {

	/**
	 * Static, so every instance and the static getters share the values last passed to
	 * setPageInfo.
	 */
	private static int pageId;
	private static String pageName;
	private static int pageFlag;

	public SearchItemClickListener(Context c, MapPath mapPath,
                                   AppActionCallback callback) {
		super(c, mapPath, callback);
	}

	public static void setPageInfo(int id, String name, int flag) {
		SearchItemClickListener.pageId = id;
		SearchItemClickListener.pageName = name;
		SearchItemClickListener.pageFlag = flag;
	}

	public static int getClickedPosition() {
		return clickedPosition;
	}

	public static void resetClickedPosition() {
		clickedPosition = -1;
	}

	public static int getPageId() {
		return pageId;
	}

	public static String getPageName() {
		return pageName;
	}

	public static int getPageFlag() {
		return pageFlag;
	}

	/**
	 * Shared by all instances. It is 0 before any row click and -1 after a reset.
	 */
	private static int clickedPosition;

	@Override
	public final void onClick(View view) {
		super.onClick(view);

		// The base class tags the row button with its bean and its position.
		ListAppBean bean = (ListAppBean) view.getTag(R.id.TAG_FIRST_APPBEAN);
		int position = (Integer) view.getTag(R.id.TAG_SECOND_POSITION);

		// Upgrade-list beans are not reported. For other beans the position is sent one-based, so
		// row 0 reports 1, while onItemClick sends the raw position.
		if (!(bean.isUpgradeListbean())) {
			KInfocReporter.reportSearchDetail(
					2, pageId,
					pageName, bean.getPkname(), bean.getName(), position+1, bean.getId(),
					pageFlag);
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.onItemClick(parent, view, position, id);

		// Looked up by the row id cast to int. A null bean skips both the position record and the
		// report.
		ListAppBean bean = (ListAppBean) getItem((int) id);

		if (bean != null) {
			// 给clickedPosition赋值
			SearchItemClickListener.clickedPosition = position;

			KInfocReporter.reportSearchDetail(
					1, pageId, pageName,
					bean.getPkname(), bean.getName(), position, bean.getId(),
					pageFlag);
		}
	}
}
