package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * One catalog of the catalog list. The app type tells apps from games; the first catalog of each
 * group also carries a title type.
 */
public final class CatalogBean {

	public enum AppType {
		NORMAL_APP_TYPE, GAME_APP_TYPE
	}

	public enum TitleType {
		TITLE_NORMAL_APP_TYPE, TITLE_GAME_APP_TYPE
	}

	private int id;
	private String name;
	private String logoUrl;
	private AppType appType;
	private TitleType titleType;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public void setAppType(AppType appType) {
		this.appType = appType;
	}

	public void setTitleType(TitleType titleType) {
		this.titleType = titleType;
	}
}
