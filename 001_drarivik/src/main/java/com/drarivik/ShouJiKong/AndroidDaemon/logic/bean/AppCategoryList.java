/*
 * Keeps AppCategory objects in insertion order, in a list created lazily on first use.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import java.util.ArrayList;

public final class AppCategoryList {

	private ArrayList<AppCategory> categories = null;
	
	public AppCategoryList() {
		
	}

	public final int getCategoryCount(){
		return categories != null ? categories.size() : 0;
	}
	
	public final void addCategory(AppCategory category){
		if(categories == null){
			categories = new ArrayList<AppCategory>();
		}
		categories.add(category);
	}
    
	/**
	 * Returns null when the list is empty or the first entry is null; otherwise returns the
	 * description of the category added first.
	 */
	public final String getFirstCategoryDesc(){
	    String desc = null;
	    if(getCategoryCount() > 0){
	        AppCategory category = categories.get(0);
	        if(category != null){
	            desc = category.getCategoryDesc();
	        }
	    }
	    return desc;
	}
    
    /**
     * Never returns null; it returns the held list itself, so changes a caller makes through it
     * alter this object.
     */
    public final ArrayList<AppCategory> getCategories() {
        if(categories == null){
            categories = new ArrayList<AppCategory>();
        }
        return categories;
    }
}
