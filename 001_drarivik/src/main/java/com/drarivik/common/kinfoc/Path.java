/*
 * Plain value holder for one node of a MapPath. Its key is fixed when it is built, while name and
 * value have setters.
 */
package com.drarivik.common.kinfoc;

import java.io.Serializable;

/**
 * One node of a page path: the page's name, its screen or module id (key) and the ActionID that
 * led on from it (value).
 */
public class Path implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * The key goes into MapPath's first-key and key-value texts.
	 */
	private int key;
	private int value;

	public Path(String name, int key, int value) {
		this.name = name;
		this.key = key;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getKey() {
		return key;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
