package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

/**
 * A push record row; PushRecordBean and PushRecordBeanAdapter implement it.
 */
public interface IPushRecordBean {
	int getDisplayUsage();
	long getEndShowTime();
	String getIconUrl();
	int getId();
	int getInsertType();
	long getIsreadTime();
	int getMaxVersion();
	String getMessage();
	int getMinVersion();
	String getNotice();
	int getNumber();
	long getPushTime();
	long getShowTime();
	long getTimestamp();
	String getTitle();
	int getType();
	int getVisible();
	boolean isIsupdate();
	void setDisplayUsage(int displayUsage);
	void setEndShowTime(long endShowTime);
	void setIconUrl(String iconUrl);
	void setId(int id);
	void setInsertType(int insertType);
	void setIsreadTime(long isreadTime);
	void setIsupdate(boolean isupdate);
	void setMaxVersion(int maxVersion);
	void setMessage(String message);
	void setMinVersion(int minVersion);
	void setNotice(String notice);
	void setNumber(int number);
	void setPushTime(long pushTime);
	void setShowTime(long showTime);
	void setTimestamp(long timestamp);
	void setTitle(String title);
	void setType(int type);
	void setVisible(int visible);
}
