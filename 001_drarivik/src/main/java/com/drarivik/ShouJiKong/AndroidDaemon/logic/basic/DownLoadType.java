package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

/**
 * Download and install states; the values are not in lifecycle order, and negatives mark states
 * before download or failure, so compare against the constants.
 */
public final class DownLoadType {
	
	public static final int DOWNLOADING = 0; //进度中 可以暂停
	public static final int STOP = 1;		//暂停状态 可以继续
	public static final int SUCCESS = 2;	//成功下载 可以安装
	public static final int INSTALLED = 3;	//安装成功 可以打开
	public static final int START = -1;  	//需要下载
	public static final int DOWNLOAD_FAIL = -3; //下载失败
	public static final int NONE = -2;		//非正常态
	public static final int STOPING = 6;	//正在停止
	public static final int INSTALL_FAIL = 7; //安装失败
	public static final int INSTALLING = 8; //安装中
	public static final int MANAGER = 9; //升级管理
	public static final int MANAGER_APPDETAIL = 10; //管理界面 跳转
}
