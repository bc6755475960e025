/*
 * Stores one push record as received and converts it for list display through toListBean.
 * setMessage parses the message as JSON and pulls out a logo URL. toListBean parses the message
 * again for push types 10201 to 10300 to fill in app download details. clone produces a separate
 * record with every field copied. Serializable lets records be written out with standard Java
 * serialization.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IPushRecordBean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;


public class PushRecordBean implements IPushRecordBean , Serializable {

	private int						recordId;
	private int						number;
	private String					title;
	private String					message;
	/**
	 * Defaults to 1. toListBean uses it both as the list bean's sort order and to choose the
	 * conversion branch.
	 */
	private int						type		= 1;
	
	/**
	 * Only its low 16 bits feed the number that toListBean derives. A zero or negative timestamp
	 * leaves that number unset.
	 */
	private long					timestamp;
	private long					endShowTime	= 0L;
	private int						visible;
	private int						maxVersion;
	private int						minVersion;
	private String					iconUrl;
	private String					notice		= "";
	private int						insertType;
	private long					showTime	= 0L;
	private long					isreadTime;
	private long					pushTime		= 0L;
	
	private int                       displayUsage = -1;
	private boolean                   isupdate = false;

	public PushRecordBean() {
	}
	
	/**
	 * Fields are not mapped to same-named ones: title becomes the label, notice the title, number
	 * the rank, endShowTime the push time, isreadTime the end time, timestamp the start time, type
	 * the sort order, displayUsage the visibility, visible the content type, iconUrl the thumbnail
	 * URLs and pushTime the sort time. A JSONException is printed, and the partly filled bean is
	 * still returned.
	 */
	public final PushRecordListBean toListBean() {
		PushRecordListBean bean = new PushRecordListBean();
		
		try {
			// Sets the list bean's state to 1 before any field is copied.
			bean.activate();
			
			bean.setContentType(getVisible());
			bean.setLabel(getTitle());
			bean.setTitle(getNotice());
			bean.setRank(getNumber());
			bean.setMessage(getMessage());
			bean.setPushTime(getEndShowTime());
			bean.setEndTime(getIsreadTime());
			bean.setStartTime(getTimestamp());
			bean.setSortOrder(getType());
			bean.setVisibility(getDisplayUsage());
			bean.setLogoThUrls(getIconUrl());
			bean.setSortTime(getPushTime());
			
			bean.setMinVersion(getMinVersion());
			bean.setMaxVersion(getMaxVersion());
			
			// Types 10201 to 10300 carry app details in the message JSON, and the derived number
			// goes to index. Every other type gets downLoadType 9, and the derived number goes to
			// id.
			int type = getType();
			String message = getMessage();
			long ts = getTimestamp();
			if(10201 <= type && type <= 10300) {
				bean.setDownLoadType(-2);
				// A null message skips parsing. Each key is read only when it is present and not
				// JSON null, so missing keys leave the ListAppBean defaults in place.
				if(message != null) {
					JSONObject object = new JSONObject(message);
					if (!object.isNull("size")){
						bean.setSize(object.getInt("size"));
					}
					if (!object.isNull("pkname")){
						String pkName = object.getString("pkname");
						bean.setPkname(pkName);
	                }
					// Without an appName key, the record's title is used as the app name.
					if (!object.isNull("appName")){
						bean.setName(object.getString("appName"));
	                }else{
					    bean.setName(getTitle());
					}
					if (!object.isNull("signatureSha1")){
						bean.setSignatureSha1(object.getString("signatureSha1"));
	                }
					if (!object.isNull("officialSigSha1")){
						bean.setOfficialSigSha1(object.getString("officialSigSha1"));
	                }
					if (!object.isNull("downloadUrl")){
						bean.setDownloadUrl(object.getString("downloadUrl"));
	                }
					if (!object.isNull("versionCode")){
						bean.setVersioncode(object.getLong("versionCode"));
	                }
					// The int is narrowed to short, so values outside the short range wrap.
					if (!object.isNull("minsdkversion")){
						bean.setmMinsdkVersion((short)object.getInt("minsdkversion"));
	                }
					if (!object.isNull("marketAppId")){
						bean.setmMarketAppId(object.getInt("marketAppId"));
	                }
					if (!object.isNull("catalogId")){
						bean.setCatalog(object.getInt("catalogId"));
	                }
					if (!object.isNull("appId")){
						bean.setId(object.getInt("appId"));
	                }
				}
				// derive a value from the low 16 bits of the timestamp
				if(ts > 0) {
					// Example: ts 74,565 (0x12345) keeps 0x2345 = 9,029, giving 2,147,483,647 -
					// 9,029 = 2,147,474,618. Results always lie between Integer.MAX_VALUE - 65,535
					// and Integer.MAX_VALUE.
					bean.setIndex(Integer.MAX_VALUE - (((int)ts) & 0xFFFF));
				}
			} else if(type == 10303) {
				if(ts > 0) {
					bean.setId(Integer.MAX_VALUE - (((int)ts) & 0xFFFF));
				}
				bean.setDownLoadType(9);
			} else {
				if(ts > 0) {
					bean.setId(Integer.MAX_VALUE - (((int)ts) & 0xFFFF));
				}
				bean.setDownLoadType(9);
			}
		} catch(JSONException ex) {
			ex.printStackTrace();
		}
		
		return bean;
	}

	/**
	 * Copies all eighteen fields directly. message is assigned without going through setMessage,
	 * so no JSON is parsed again and iconUrl keeps the source's value.
	 */
	@Override
	public Object clone() {
		PushRecordBean bean = new PushRecordBean();

		bean.recordId = this.recordId;
		bean.number = this.number;
		bean.title = this.title;
		bean.message = this.message;
		bean.type = this.type;
		bean.timestamp = this.timestamp;
		bean.visible = this.visible;
		bean.maxVersion = this.maxVersion;
		bean.minVersion = this.minVersion;
		bean.notice = this.notice;
		bean.insertType = this.insertType;
		bean.showTime = this.showTime;
		bean.iconUrl = this.iconUrl;
		bean.isreadTime = this.isreadTime;

		bean.displayUsage = this.displayUsage;
		bean.endShowTime = this.endShowTime;
		bean.isupdate = this.isupdate;
		bean.pushTime = this.pushTime;

		return bean;
	}

	@Override
	public int getDisplayUsage() {
		return displayUsage;
	}

	@Override
	public long getEndShowTime() {
		return endShowTime;
	}

	@Override
	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * getId and setId read and write recordId.
	 */
	@Override
	public int getId() {
		return recordId;
	}

	@Override
	public int getInsertType() {
		return insertType;
	}

	@Override
	public long getIsreadTime() {
		return isreadTime;
	}

	@Override
	public int getMaxVersion() {
		return maxVersion;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public int getMinVersion() {
		return minVersion;
	}

	@Override
	public String getNotice() {
		return notice;
	}

	@Override
	public int getNumber() {
		return number;
	}

	@Override
	public long getPushTime() {
		return pushTime;
	}

	@Override
	public long getShowTime() {
		return showTime;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int getVisible() {
		return visible;
	}

	@Override
	public boolean isIsupdate() {
		return isupdate;
	}

	@Override
	public void setDisplayUsage(int displayUsage) {
		this.displayUsage = displayUsage;
	}

	@Override
	public void setEndShowTime(long endShowTime) {
		this.endShowTime = endShowTime;
	}

	@Override
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	@Override
	public void setId(int recordId) {
		this.recordId = recordId;
	}

	@Override
	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}

	@Override
	public void setIsreadTime(long isreadTime) {
		this.isreadTime = isreadTime;
	}

	@Override
	public void setIsupdate(boolean isupdate) {
		this.isupdate = isupdate;
	}

	@Override
	public void setMaxVersion(int maxVersion) {
		this.maxVersion = maxVersion;
	}

	/**
	 * Parses non-null input as JSON and, when logoUrl is present and not null, stores it as
	 * iconUrl, replacing any earlier value. The message is stored only after a successful parse.
	 * Invalid JSON is printed and leaves both message and iconUrl unchanged, while null is stored
	 * without parsing.
	 */
	@Override
	public void setMessage(String message) {
		try {
			if (message != null) {
				JSONObject object = new JSONObject(message);
				if (!object.isNull("logoUrl")){
					setIconUrl(object.getString("logoUrl"));
                }
			}
			this.message = message;
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void setMinVersion(int minVersion) {
		this.minVersion = minVersion;
	}

	@Override
	public void setNotice(String notice) {
		this.notice = notice;
	}

	@Override
	public void setNumber(int number) {
		this.number = number;
	}

	@Override
	public void setPushTime(long pushTime) {
		this.pushTime = pushTime;
	}

	@Override
	public void setShowTime(long showTime) {
		this.showTime = showTime;
	}

	@Override
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void setVisible(int visible) {
		this.visible = visible;
	}
}
