/*
 * Plain holder for one log setting built by SettingHandel: a type string plus print and write
 * flags, which stay null and false until their setters run.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common.Log;

public class Setting {

	private String type = null;
	private boolean isprint = false;
	private boolean iswrite = false;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isIsprint() {
		return isprint;
	}

	public void setIsprint(boolean isprint) {
		this.isprint = isprint;
	}

	public boolean isIswrite() {
		return iswrite;
	}

	public void setIswrite(boolean iswrite) {
		this.iswrite = iswrite;
	}

}
