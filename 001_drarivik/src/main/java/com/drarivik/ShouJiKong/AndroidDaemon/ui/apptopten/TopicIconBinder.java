/*
 * Cache callback that binds a topic's cached bitmap to an icon view. getData returns the view as
 * the cache key object. setListener loads a non-null bitmap into the view, tagged with the topic's
 * count and list position. isLoaded reports a hit when the view's id equals that count.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.CacheCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.TopicBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;

public final class TopicIconBinder implements CacheCallback {
	final TopicItem topicItem;
	private AppIconImageViewNew icon;
	private TopicBean topic;
	private int position = -1;

	public TopicIconBinder(TopicItem topicItem, AppIconImageViewNew icon, TopicBean topic, int position) {
		this.topicItem = topicItem;
		this.icon = icon;
		this.topic = topic;
		this.position = position;
	}
	@Override
	public final Object getData() {
		return icon;
	}
	@Override
	public final void setListener(CachedBitmap cachedBitmap) {
		if (null != cachedBitmap) {
			icon.loadImage(topic.count, cachedBitmap, position);
		}
	}
	@Override
	public final boolean isLoaded() {
		return topic.count == icon.getId();
	}
}
