/*
 * Parses a push message's JSON text into one typed sub-message chosen by the numeric action, and
 * reads a logo URL for every action. Actions 10000–10100 fill an app list message, 10101–10200 a
 * WebView message, 10201–10300 and 10303 an app download info, 10301 a delete message and 10302 a
 * config message. Any other action fills only logoUrl. Each sub-message the action did not select
 * stays null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对应消息推送的描述JSON消息对象
 * json 内容：包含action具体动作参数，以JSONObiect的形式
 */
public class PushExtMessage {
	/** 桌面图标的路径URL */
	private String logoUrl;
	/** 与应用列表类型有关 */
	private PushExtAppListMessage appListMessage = null;
	/** 删除动作相关类型 */
	private PushExtDelMessage delMessage = null;
	/** 与单个APP类型有关 */
	private AppDownloadInfo appMessage = null;
	/** 与WEBVIEW类型有关 */
	private PushExtWebViewMessage webviewMessage = null;
	/** 配置信息类型有关 */
	private PushExtConfigMessage configMessage = null;
	/** 弹窗提示类型有关 */
	private PushExtSpoilMessage spoilMessage = null;

	/**
	 * Parse errors are not thrown. A JSONException is logged, and the object keeps whatever was
	 * set before the failure. Text that is not valid JSON leaves everything null, while a
	 * non-integer "delAction" for action 10301 leaves delMessage created with both fields unset.
	 */
	public PushExtMessage(int action, String msg, String title) {
		try {
			JSONObject mJsonObj = new JSONObject( msg );
			// isNull is true both for an absent key and for a JSON null, so either case skips the
			// setter.
			if ( !mJsonObj.isNull( "logoUrl" ) )
				setLogoUrl( mJsonObj.getString( "logoUrl" ) );
			// The ranges don't overlap, so the order of the branches doesn't change which one
			// runs. For example, action 10150 fails the first two tests and reaches the WebView
			// branch.
			if ( 10000 <= action && action <= 10100 ) {
				appListMessage = new PushExtAppListMessage();
				if ( !mJsonObj.isNull( "dataPath" ) )
					appListMessage.setDataPath( mJsonObj.getString( "dataPath" ) );
				if ( !mJsonObj.isNull( "parameters" ) )
					appListMessage.setParameters( mJsonObj.getString( "parameters" ) );
			} else if ( 10201 <= action && action <= 10300 ) {
				createAppMessage(title, mJsonObj);
			} else if ( 10101 <= action && action <= 10200 ) {
				webviewMessage = new PushExtWebViewMessage();
				if ( !mJsonObj.isNull( "pageUrl" ) )
					webviewMessage.setPageUrl( mJsonObj.getString( "pageUrl" ) );
			} else if ( action == 10301 ) {//删除动作的
				delMessage = new PushExtDelMessage();
				if ( !mJsonObj.isNull( "delAction" ) )
					delMessage.setDelAction( mJsonObj.getInt( "delAction" ) );
				if ( !mJsonObj.isNull( "delTitle" ) )
					delMessage.setDelTitle( mJsonObj.getString( "delTitle" ) );
			} else if ( action == 10302 ) { //配置信息的
				// Keys present here overwrite the config object's initial values; absent keys
				// leave those values in place.
				configMessage = new PushExtConfigMessage();
				if ( !mJsonObj.isNull( "isUploadLocation" ) )
					configMessage.setUploadLocation( mJsonObj.getBoolean( "isUploadLocation" ) );
				if ( !mJsonObj.isNull( "isGPRSStartPush" ) )
					configMessage.setGPRSStartPush( mJsonObj.getBoolean( "isGPRSStartPush" ) );
				if ( !mJsonObj.isNull( "pushSingleAppPCA" ) )
					configMessage.setPushSingleAppPCA( mJsonObj.getInt( "pushSingleAppPCA" ) );
				if ( !mJsonObj.isNull( "upgradeSuperAppPCA" ) )
					configMessage.setUpgradeSuperAppPCA( mJsonObj.getInt( "upgradeSuperAppPCA" ) );
				if ( !mJsonObj.isNull( "upgradeAppListPCA" ) )
					configMessage.setUpgradeAppListPCA( mJsonObj.getInt( "upgradeAppListPCA" ) );
			} else if(action == 10303){
				createAppMessage(title, mJsonObj);				
			}
		} catch ( JSONException e ) {
			Log.printStackTrace( "PushMessage", e);
		}
	}

	/**
	 * Builds appMessage field by field. A JSONException from a getter goes up to the constructor's
	 * catch, with appMessage already assigned and only partly filled.
	 */
	private void createAppMessage(String title, JSONObject mJsonObj)
			throws JSONException {
		appMessage = new AppDownloadInfo();
		if ( !mJsonObj.isNull( "appId" ) )
			appMessage.setAppid( mJsonObj.getInt( "appId" ) );
		
		if ( !mJsonObj.isNull( "catalogId" ) )
			appMessage.setCatalogid( mJsonObj.getInt( "catalogId" ) );
		if ( !mJsonObj.isNull( "size" ) )
			appMessage.setSize( mJsonObj.getInt( "size" ) );
		if ( !mJsonObj.isNull( "pkname" ) )
			appMessage.setPkname( mJsonObj.getString( "pkname" ) );
		if ( !mJsonObj.isNull( "signatureSha1" ) )
			appMessage.setSignatureSha1( mJsonObj.getString( "signatureSha1" ) );
		if ( !mJsonObj.isNull( "officialSigSha1" ) )
			appMessage.setOfficialSigSha1( mJsonObj.getString( "officialSigSha1" ) );
		if ( !mJsonObj.isNull( "downloadUrl" ) )
			appMessage.setDownloadUrl( mJsonObj.getString( "downloadUrl" ) );
		if ( !mJsonObj.isNull( "versionCode" ) )
			appMessage.setVersionCode( mJsonObj.getLong( "versionCode" ) );
		// The int is narrowed to a short, so a value above 32767 wraps around.
		if ( !mJsonObj.isNull( "minsdkversion" ) )
			appMessage.setMinsdkversion( (short) mJsonObj.getInt( "minsdkversion" ) );
		if ( !mJsonObj.isNull( "marketAppId" ) )
			appMessage.setMarketAppId( mJsonObj.getInt( "marketAppId" ) );
		// If "appName" is missing or null, the push title passed to the constructor is used as the
		// name.
		if ( !mJsonObj.isNull( "appName" ) ){
			appMessage.setAppName( mJsonObj.getString( "appName" ) );
		}
		else{
			appMessage.setAppName(title);
		}
	}

	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public PushExtAppListMessage getAppListMessage() {
		return appListMessage;
	}
	public void setAppListMessage(PushExtAppListMessage appListMessage) {
		this.appListMessage = appListMessage;
	}
	public PushExtDelMessage getDelMessage() {
		return delMessage;
	}
	public void setDelMessage(PushExtDelMessage delMessage) {
		this.delMessage = delMessage;
	}
	public AppDownloadInfo getAppMessage() {
		return appMessage;
	}
	public void setAppMessage(AppDownloadInfo appMessage) {
		this.appMessage = appMessage;
	}
	public PushExtWebViewMessage getWebviewMessage() {
		return webviewMessage;
	}
	public void setWebviewMessage(PushExtWebViewMessage webviewMessage) {
		this.webviewMessage = webviewMessage;
	}
	/**
	 * configMessage has no setter, so only the constructor with action 10302 creates it.
	 */
	public PushExtConfigMessage getConfigMessage() {
		return configMessage;
	}
	/**
	 * The constructor never sets spoilMessage; only setSpoilMessage fills it.
	 */
	public PushExtSpoilMessage getSpoilMessage() {
		return spoilMessage;
	}
	public void setSpoilMessage(PushExtSpoilMessage spoilMessage) {
		this.spoilMessage = spoilMessage;
	}
}
