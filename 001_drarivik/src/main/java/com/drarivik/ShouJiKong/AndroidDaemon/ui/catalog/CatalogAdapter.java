/*
 * Abstract list adapter that adds hooks to replace or drop the backing data, plus a scroll-over
 * flag, true by default, that subclasses pass on when loading images.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class CatalogAdapter extends BaseAdapter {
    
    protected boolean isScrollOver = true;
    
    public CatalogAdapter() {

    }

    public abstract void notifyDataSetChanged(ArrayList<?> list);
    
    public abstract void clear();
    
    public boolean isScrollOver() {
        return isScrollOver;
    }
    
    public void  setScrollOver(boolean isScrollOver) {
        this.isScrollOver = isScrollOver;
    }
}
