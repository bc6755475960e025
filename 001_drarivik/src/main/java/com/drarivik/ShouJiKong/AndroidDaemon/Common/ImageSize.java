/*
 * A mutable pair of pixel dimensions whose public fields are set directly.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

/** A width and height in pixels; -1 leaves that side free. */
public class ImageSize {
	public int width;
	public int height;

	public ImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
