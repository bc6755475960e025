/*
 * Groups apps under one category id, name and description, collecting ListAppBean entries one at a
 * time through addApp.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import java.util.ArrayList;

public final class AppCategory{

	private int categoryId = 0;
	private String categoryName;
	private String categoryDesc;
	/**
	 * Stays null until the first addApp call, so getAppList returns null for a category with no
	 * apps.
	 */
	private ArrayList<ListAppBean> appList = null;
	
	public AppCategory(int categoryId, String categoryName, String categoryDesc) {
		this.categoryId = categoryId;
		this.categoryName = categoryName;
		this.categoryDesc = categoryDesc;
	}
	
	public final String getCategoryName() {
		return categoryName;
	}

	public final void addApp(ListAppBean app){
		if(appList == null){
			appList = new ArrayList<ListAppBean>();
		}
		appList.add(app);
	}

    public final String getCategoryDesc() {
        return categoryDesc;
    }
    
    public final ArrayList<ListAppBean> getAppList() {
        return appList;
    }
}
