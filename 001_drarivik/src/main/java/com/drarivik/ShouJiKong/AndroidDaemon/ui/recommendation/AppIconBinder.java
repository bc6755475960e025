/*
 * Connects one list item's icon view to the bitmap cache through CacheCallback. getData gives the
 * cache the icon view, setListener loads the bitmap into it, and isLoaded reports whether the icon
 * already shows this bean's image. The two image methods pick their key the same way, so they must
 * be changed together.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.CacheCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecordListBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;

public final class AppIconBinder implements CacheCallback{
    final RecommendationNormalAppItemView itemView;
    private int position;
    private AppIconImageViewNew icon;
    private ListAppBean bean;
    public AppIconBinder(RecommendationNormalAppItemView itemView, AppIconImageViewNew icon, ListAppBean bean, int position) {
        this.itemView = itemView;
        this.position = -1;
        this.icon = icon;
        this.bean = bean;
        this.position = position;
    }
    @Override
    public Object getData() {
        return icon;
    }
    @Override
    public void setListener(CachedBitmap cache) {
        if (cache != null) {
            int id = bean.getId();
            // The key is the push record's index when that index is not -1, otherwise the bean id.
            // For example, index 4 with id 90 uses key 4, and index -1 uses 90.
            if ((bean instanceof PushRecordListBean)&&((PushRecordListBean)bean).getIndex()!=-1){
                id=((PushRecordListBean)bean).getIndex();
            }
            icon.loadImage(id, cache,position);
        }
    }
    @Override
    public boolean isLoaded() {
        int id = bean.getId();
        if ((bean instanceof PushRecordListBean)&&((PushRecordListBean)bean).getIndex()!=-1){
            id=((PushRecordListBean)bean).getIndex();
        }
        return id==icon.getId();
    }
}
