/*
 * Holds the data path and parameter strings that PushExtMessage reads for actions 10000 to 10100.
 * A key that is missing or null in the JSON leaves its field null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * 站点推送应用列表的JSON消息体
 *
 */
public class PushExtAppListMessage {
	/** 服务器数据接口访问值(数据路径) */
	String dataPath;
	/** 数据参数 */
	String parameters;
	
	public String getDataPath() {
		return dataPath;
	}
	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}
	public String getParameters() {
		return parameters;
	}
	public void setParameters(String parameters) {
		this.parameters = parameters;
	}
}
