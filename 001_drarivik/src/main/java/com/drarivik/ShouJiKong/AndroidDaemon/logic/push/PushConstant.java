/*
 * Constants shared by the push code: the server base that PullMsgThread extends with "/lp" and the
 * channel names to form its long-poll URL, the action codes, and three nested interfaces that each
 * give a minimum and maximum action value.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

public class PushConstant {
	public final static int maxInt = 2147483647;
	public final static int PushRecordViewId = 0x1024;
	//push ids define
	public final static int MarketAppUpgradePushAction = 1;
	public final static int MarketEveryChoicePushAction = 0x00010001;
	
	public final static int PushRecordDelAction = 0x283D;
	/**
	 * The config and WeiXin actions take the next consecutive values after PushRecordDelAction, so
	 * changing it shifts all three.
	 */
	public final static int PushRecordConfigAction = PushRecordDelAction + 1;
	public final static int PushRecordWeiXinAction = PushRecordConfigAction + 1;
	
	public final static int fliter_time = 1800000;
	public final static int mTablemaximum = 500;
	public final static String HostUrl= "http://notice.example";
	
	public static interface AppDetailActionRegion{
		public final static int PublicPushRecordMinAction = 0x27D9;
		public final static int PublicPushRecordMaxAction = 0x283C;
	}
	
	public static interface WebViewActionRegion{
		public final static int PublicPushRecordMinAction = 0x2775;
		public final static int PublicPushRecordMaxAction = 0x27d8;
	}
	
	public static interface EveryChoiceActionRegion{
		public final static int PublicPushRecordMinAction = 0x2710;
		public final static int PublicPushRecordMaxAction = 0x2774;
	}
}
