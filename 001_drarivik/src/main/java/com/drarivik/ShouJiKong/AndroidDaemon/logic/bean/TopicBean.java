/*
 * Plain topic entry with public fields. clone copies all of them except index and count, which
 * start at 0 in the copy.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

public final class TopicBean
{
	public String	name;
	public String	subtitle;
	public String	summary;
	public int		index;
	public String	imageUrl;
	public int		status			= 0;
	public int		count;
	public BEAN_TYPE beanType = BEAN_TYPE.NONE;

	public enum BEAN_TYPE
	{
		NONE, SECTION, APP
	};


	@Override
	public final Object clone()
	{
		TopicBean b = new TopicBean();

		b.name = name;
		b.subtitle = subtitle;
		b.imageUrl = imageUrl;
		b.beanType = beanType;

		b.status = status;
		b.summary = summary;
		return b;
	}
}
