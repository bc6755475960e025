/*
 * Connects the icon view of one pinned push list item to the image cache through the CacheCallback
 * contract. getData gives the cache the icon view. setListener pushes a delivered bitmap into that
 * view along with the item's id and list position. isLoaded checks whether the view already
 * belongs to this item. All three methods read only the fields set in the constructor.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.CacheCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

/**
 * 置顶项的图标view与item项的绑定帮助类
 */
public final class PushTopItemBinder implements CacheCallback {

	/**
	 * 适配器持有的缓存图标的组件
	 */
	private AppIconImageView iconView;
	
	/**
	 * 适配器所持有的对应的item项的bean
	 */
	private ListAppBean appBean;
	
	/**
	 * 所处的position
	 */
	private int position = -1;
	
	/**
	 * 置顶view
	 */
	final PushListTemplateTopItemView topItemView;
	
	/**
	 * 外部通过组件, 项, 位置进行初始化
	 * @param appIconImageView
	 * @param appBean2
	 * @param position2
	 */
	public PushTopItemBinder(PushListTemplateTopItemView topItemView, AppIconImageView appIconImageView, 
			ListAppBean appBean2, int position2) {
		this.topItemView = topItemView;
		this.iconView = appIconImageView;
		this.appBean = appBean2;
		this.position = position2;
	}
	
	@Override
	public final Object getData() {
		// 返回缓存绑定的组件
		return iconView;
	}

	@Override
	public final void setListener(CachedBitmap cachedBitmap) {
		// A null bitmap is ignored, so the view keeps whatever it showed before.
		if (cachedBitmap != null) {
			// 调用组件加载缓存图像的方法
			iconView.setCachedBitmap(appBean.getId(), cachedBitmap, position);
		}
	}

	@Override
	public final boolean isLoaded() {
		// Compares the bean's id with the value the icon view's getId returns; setListener passes
		// the same bean id to setCachedBitmap.
		return appBean.getId() == iconView.getId();
	}

}
