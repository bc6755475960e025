/*
 * Handles a tap on a catalog grid cell's name: it builds a SubCatalogParam from that cell's entry
 * and the adapter's columns value, packs the adapter's pathA and pathB into a MapPath, and asks
 * UiManager to start screen code 3 with mode 1 under the adapter context's parent activity.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.app.Activity;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model.CatalogEntry;
import com.drarivik.common.kinfoc.MapPath;
import com.drarivik.common.kinfoc.Path;

import java.util.ArrayList;

/**
 * 应用区域点击事件
 */
final class AppClickListener implements View.OnClickListener {

    
    public AppClickListener(final CatalogGridAdapter catalogGridAdapter, CatalogEntry entry) {
        this.adapter = catalogGridAdapter;
        this.item = entry;
    }

    @Override
    public final void onClick(View v) {
        // 打开二级子界面
        SubCatalogParam param = new SubCatalogParam();
        param.setSubCatalog(item.getSortOrder());
        param.setCatalogName(item.getName());
        // The adapter's columns value is passed as the catalog.
        param.setCatalog(adapter.columns);

        ArrayList<Path> paths = new ArrayList<Path>();
        paths.add(adapter.pathA);
        paths.add(adapter.pathB);
        MapPath mapPath = new MapPath();
        mapPath.setPaths(paths);

        // The adapter's context must be an Activity or this cast throws; getParent() is null
        // unless that activity is embedded in a host activity.
        UiManager.getInstance().startActivity(3, 1, param, mapPath, ((Activity) adapter.context).getParent());
    }

    final CatalogGridAdapter adapter;
    private CatalogEntry item;
}
