/*
 * Serializable holder for a topic id and topic name, set and read through final accessors.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.topic;

import java.io.Serializable;

public class TopicAppParam implements Serializable {
	// 专题ID
	private int topicId;
	// 专题名称
	private String topicName;

	public final void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public final int getTopicId() {
		return topicId;
	}

	public final void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public final String getTopicName() {
		return topicName;
	}
}
