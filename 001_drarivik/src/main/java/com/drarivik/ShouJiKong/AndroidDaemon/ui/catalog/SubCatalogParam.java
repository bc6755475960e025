package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import java.io.Serializable;

/**
 * Holds a sub-catalog id, its name and the catalog it belongs to. It is Serializable so it can
 * travel as a serialized value.
 */
public class SubCatalogParam implements Serializable {
	private int subCatalog;
	private String catalogName;
	private int catalog;

	public final void setSubCatalog(int subCatalog) {
		this.subCatalog = subCatalog;
	}

	public final int getSubCatalog() {
		return this.subCatalog;
	}

	public final void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public final String getCatalogName() {
		return this.catalogName;
	}

	public final void setCatalog(int catalog) {
		this.catalog = catalog;
	}

	public final int getCatalog() {
		return this.catalog;
	}
}
