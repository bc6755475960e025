/*
 * Base for the catalog sub-screen adapters: it holds a loadImages flag, true by default, and
 * declares setItems and clear for filling and emptying the data.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 分类界面的二级子界面的Adapter基类
 */
public abstract class CatalogListAdapter extends BaseAdapter {
    /**
     * CatalogGridAdapter passes this to ImageLoader.loadImageById for each icon.
     */
    protected boolean loadImages = true;

    /**
     * 设置是否有图片加载
     * 
     * @param loadImages true则点此时加载图片，否则直接显示默认图片
     */
    public final void setLoadImages(boolean loadImages) {
        this.loadImages = loadImages;
    }

    /**
     * 是否显示图片
     */
    public final boolean isLoadImages() {
        return loadImages;
    }

    /**
     * 加入 Adapter 中的 Item 列表
     */
    public abstract void setItems(ArrayList<?> item);

    /**
     * 清空数据
     */
    public abstract void clear();
}
