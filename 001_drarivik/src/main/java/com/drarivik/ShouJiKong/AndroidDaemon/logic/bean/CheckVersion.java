/*
 * Carries an app upgrade offer: download URL, version name and code, Crc, an isforce flag, and a
 * set of status-bar and desktop tip texts. The Bundle constructor and toBundle convert the upgrade
 * fields to and from a Bundle under the same keys, so an object can be passed through a Bundle and
 * rebuilt on the other side. The tip fields other than the pop text never go into the Bundle and
 * are filled only through their setters.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import android.os.Bundle;

public class CheckVersion {
	/** 版本升级 */
	private String dowloadurl;
	private String version;
	private int versionCode;
	private String Crc;
	private int isforce;
	
	private int mTipType;				/* 提示信息的样式类型 */
	
	private String mStatusTitle;		/* 实时状态栏提示-标题(传统提示) */
	private String mStatusContent;		/* 实时状态栏提示-详细内容(传统提示) */
	private String mStatusPopText;		/* 实时状态栏提示-状态栏弹出通知文本 */
	private String mStatusIconType;		/* 实时状态栏提示-通知图标类型 */
	private String mDeskTitle;			/* 桌面弹窗提示-标题(传统提示) */
	private String mDeskContent;		/* 桌面弹窗提示-详细内容(传统提示) */
	private String mDeskRichTitle;		/* 桌面弹窗提示-标题(富内容) */
	private String mDeskRichContent;	/* 桌面弹窗提示-详细内容(富内容) */
	private String mDeskLBtn;			/* 桌面弹窗提示-按钮-左(富内容) */
	private String mDeskRBtn;			/* 桌面弹窗提示-按钮-右(富内容) */
	private boolean mIsRichTips;		/* 是富提示还是传统提示 */	

	/**
	 * Sets the tip fields to zero, null and false. The upgrade fields keep Java defaults: null
	 * strings and 0 ints.
	 */
	public CheckVersion() {
		mTipType = 0;
		mStatusTitle = null;
		mStatusContent = null;
		mStatusPopText = null;
		mStatusIconType = null;
		mDeskTitle = null;
		mDeskContent = null;
		mDeskRichTitle = null;
		mDeskRichContent = null;
		mDeskLBtn = null;
		mDeskRBtn = null;
		mIsRichTips = false;
	}
	/**
	 * A null Bundle makes this return right after this(), so every field keeps its default.
	 * Bundle.getInt gives 0 and getString gives null for a missing key, so a partial Bundle
	 * yields, for example, versionCode 0 and isforce 0.
	 */
	public CheckVersion( Bundle infoBundle ) {
		this();
		if( null == infoBundle ) {
			return;
		}
		versionCode = infoBundle.getInt("versionCode");
		version		= infoBundle.getString("versionName");
		dowloadurl	= infoBundle.getString("apkUrl");
		Crc			= infoBundle.getString("crc");
		isforce		= infoBundle.getInt( "upForce" );
		mStatusPopText = infoBundle.getString( "bPopText" );
		// The desktop content reuses the status pop text, so after reading a Bundle both hold the
		// same "bPopText" value.
		mDeskContent = mStatusPopText;
	}
	
	/**
	 * Writes the same keys the Bundle constructor reads. All other tip fields are dropped, so
	 * after a round trip mDeskContent equals the pop text, while the titles, buttons, tip type and
	 * rich flag return to their defaults.
	 */
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt( "versionCode", versionCode );
		bundle.putString( "versionName", version );
		bundle.putString( "apkUrl", dowloadurl );
		bundle.putString( "crc", Crc );
		bundle.putInt( "upForce", isforce );
		// Leaving the key out when the text is null makes the reading side's getString return null
		// again.
		if( null != mStatusPopText ) {
			bundle.putString( "bPopText", mStatusPopText );
		}
		return bundle;
	}
	
	// 应用升级
	public String getDowloadurl() {
		return dowloadurl;
	}

	public void setDowloadurl(String dowloadurl) {
		this.dowloadurl = dowloadurl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getCrc() {
		return Crc;
	}

	public void setCrc(String crc) {
		Crc = crc;
	}

	public int getIsforce() {
		return isforce;
	}

	public void setIsforce(int isforce) {
		this.isforce = isforce;
	}
	

	public int getTipType() {
		return mTipType;
	}
	public void setTipType( int tipType ) {
		mTipType = tipType;		
	}

	public String getStatusTitle() {
		return mStatusTitle;
	}
	public void setStatusTitle( String title ) {
		mStatusTitle = title;
	}

	public String getStatusContent() {
		return mStatusContent;
	}
	public void setStatusContent( String content ) {
		mStatusContent = content;
	}

	public String getStatusPopText() {
		return mStatusPopText;
	}
	public void setStatusPopText( String popText ) {
		mStatusPopText = popText;
	}

	public String getStatusIconType() {
		return mStatusIconType;
	}
	public void setStatusIconType( String iconType ) {
		mStatusIconType = iconType;
	}

	public String getDeskTitle() {
		return mDeskTitle;
	}
	public void setDeskTitle( String deskTitle ) {
		mDeskTitle = deskTitle;
	}

	public String getDeskContent() {
		return mDeskContent;
	}
	public void setDeskContent( String deskContent ) {
		mDeskContent = deskContent;
	}		

	public String getDeskRichTitle() {
		return mDeskRichTitle;
	}
	public void setDeskRichTitle( String deskRichTitle ) {
		mDeskRichTitle = deskRichTitle;
	}
	
	public String getDeskRichContent() {
		return mDeskRichContent;
	}
	public void setDeskRichContent( String deskRichContent ) {
		mDeskRichContent = deskRichContent;
	}	
	
	public String getDeskLBtn() {
		return mDeskLBtn;
	}
	public void setDeskLBtn( String  deskLBtn ) {
		mDeskLBtn = deskLBtn; 
	}	
	
	public String getDeskRBtn() {
		return mDeskRBtn;
	}
	public void setDeskRBtn( String  deskRBtn ) {
		mDeskRBtn = deskRBtn;
	}	
	
	public boolean isRichTips() {
		return mIsRichTips;
	}
	public void setIsRichTips( boolean isRichTips ) {
		mIsRichTips = isRichTips;
	}		
}
