package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;

/**
 * Mutable holder for one catalog detail. Apart from the id, title, summary and the three image
 * URLs, fields can be set but are not read back one by one.
 */
public final class CatalogDetail {
	private int id;
	private String title;
	private String summary;
	private String largeImageUrl;
	private String mediumImageUrl;
	private String smallImageUrl;
	private String thumbImageUrl;
	private int count;
	private int rank;
	private int flag;
		
	public final int getId() {
		return id;
	}
	
	public final void setId(int id) {
		this.id = id;
	}
	
	public final String getTitle() {
		return title;
	}
	
	public final void setTitle(String title) {
		this.title = title;
	}
	
	public final String getSummary() {
		return summary;
	}
	
	public final void setSummary(String summary) {
		this.summary = summary;
	}
	
	// Picks the image size that fits the screen width
	public final String getImageUrl() {
		// Widths above 480 px get the large image, 321 to 480 the medium one, and 320 or less the
		// small one. For example, a width of 480 returns mediumImageUrl. The result is null if the
		// matching setter was never called.
		if (480 < ScreenUtil.getScreenWidth()) return largeImageUrl;
		else if (320 < ScreenUtil.getScreenWidth() && ScreenUtil.getScreenWidth() <= 480) return mediumImageUrl;
		else return smallImageUrl;
	}
	
	public final String getLargeImageUrl() {
		return largeImageUrl;
	}

	public final String getMediumImageUrl() {
		return mediumImageUrl;
	}

	public final String getSmallImageUrl() {
		return smallImageUrl;
	}

	public final void setLargeImageUrl(String largeImageUrl) {
		this.largeImageUrl = largeImageUrl;
	}

	public final void setMediumImageUrl(String mediumImageUrl) {
		this.mediumImageUrl = mediumImageUrl;
	}
	
	public final void setSmallImageUrl(String smallImageUrl) {
		this.smallImageUrl = smallImageUrl;
	}
	
	public final void setThumbImageUrl(String thumbImageUrl) {
		this.thumbImageUrl = thumbImageUrl;
	}
	
	public final void setCount(int count) {
		this.count = count;
	}
	
	public final void setRank(int rank) {
		this.rank = rank;
	}
	
	public final void setFlag(int flag) {
		this.flag = flag;
	}
}
