/*
 * Plain bean for one catalog entry: a name, icon URL, description and sort order, each set and
 * read back through its own accessor with no checks.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model;

public final class CatalogEntry {
	private String name;
	private String iconUrl;
	private String description;
	private int sortOrder;
	
	public final String getDescription() {
		return description;
	}
	
	public final void setDescription(String description) {
		this.description = description;
	}

	public final int getSortOrder() {
		return sortOrder;
	}

	public final void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getIconUrl() {
		return iconUrl;
	}
	
	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	
}
