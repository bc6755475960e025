/*
 * Extends the app list bean with push-notification fields, which PushRecordBean.toListBean fills,
 * so push records can be carried as ListAppBean objects. It adds plain accessors for times, title,
 * label, rank and version bounds. It also replaces the sort-time accessors so that the base
 * class's public sortTime field and its own copy stay equal.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

public class PushRecordListBean extends ListAppBean {
	private long	endTime		= 0L;
	private long	startTime	= 0L;
	/**
	 * Separate from the app name held in ListAppBean. toListBean stores the record's notice here.
	 */
	private String	title		= null;
	private int visibility = -1;
	private int contentType = 1;
	private String message = null;
	private int rank = -1;
	private int minVersion;
	private int maxVersion;
	private int sortOrder = -1;
	private long pushTime = -1L;
	private long sortTime2 = -1L;
	private String label = null;
	/**
	 * Stays -1 unless toListBean derives it from the timestamp for app-type pushes.
	 */
	private int index = -1;
	
	public PushRecordListBean() {
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	@Override
	public final long getSortTime() {
		return sortTime2;
	}

	/**
	 * Writes both fields. getSortTime here reads sortTime2, while code using the inherited public
	 * field still sees the same value.
	 */
	@Override
    public final void setSortTime(long tm) {
	    sortTime2 = tm;
	    sortTime = tm;
    }

	public final void setLabel(String label) {
		this.label = label;
	}

	public final void setMinVersion(int minVersion) {
		this.minVersion = minVersion;
	}

	public final void setPushTime(long pushTime) {
		this.pushTime = pushTime;
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	public final void setMaxVersion(int maxVersion) {
		this.maxVersion = maxVersion;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public final void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public final int getIndex() {
		return index;
	}

	public final void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public final String getLabel() {
		return label;
	}

	public final void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public final int getMinVersion() {
		return minVersion;
	}

	public final void setRank(int rank) {
		this.rank = rank;
	}

	public final int getMaxVersion() {
		return maxVersion;
	}

	public final long getPushTime() {
		return pushTime;
	}

	public final int getVisibility() {
		return visibility;
	}

	public final String getMessage() {
		return message;
	}

	public final int getSortOrder() {
		return sortOrder;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final int getContentType() {
		return contentType;
	}

	public final int getRank() {
		return rank;
	}

	public final String getTitle() {
		return title;
	}
}
