/*
 * Connects a list row's icon view and its bean to the cache. getData gives the cache the view.
 * setListener loads a delivered bitmap into the view, tagged with the bean id and row position.
 * isLoaded reports whether the view already holds this bean's id.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.CacheCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;

public final class AppIconLoadTarget implements CacheCallback
{
	final NormalAppItemView		itemView;

	private ListAppBean				bean;
	private AppIconImageViewNew		icon;

	private int						position	= -1;

	public AppIconLoadTarget(NormalAppItemView itemView,
			AppIconImageViewNew imageView, ListAppBean b, int position)
	{
		this.itemView = itemView;
		this.icon = imageView;
		this.bean = b;
		this.position = position;
	}

	@Override
	public final Object getData()
	{
		return icon;
	}

	@Override
	public final void setListener(CachedBitmap image)
	{
		if (image != null)
		{
			// A null bitmap leaves the view as it is.
			icon.loadImage(bean.getId(), image, position);
		}
	}

	@Override
	public final boolean isLoaded()
	{
		return bean.getId() == icon.getId();
	}
}
