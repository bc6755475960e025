package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import java.io.Serializable;

/**
 * Holds a catalog id, name and sort order. It is Serializable so it can travel as a serialized
 * value.
 */
public class SubCatalogParam implements Serializable {
	private int catalogId;
	private String catalogName;
	private int sortOrder;

	public final void setCatalogId(int catalogId) {
		this.catalogId = catalogId;
	}

	public final int getCatalogId() {
		return this.catalogId;
	}

	public final void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public final String getCatalogName() {
		return this.catalogName;
	}

	public final void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public final int getSortOrder() {
		return this.sortOrder;
	}
}
