/*
 * Describes one conversion request for ConvertImageEngine: the target view and callback, the
 * requested size, and a source read from fileName when convertType is 0 or from imageData when it
 * is 1.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;

public class PictureInfo 
{
	public int viewId = -1;
	public ImageLoader.ImageCallback callback = null;
	public int width= 0;
	public int height = 0;
	public String id = null;
	public Cache.PIC_TYPE type;
	public boolean rotate = false;
	//询问是否原图 大于或者小于
	public boolean isGreaterThanCanSrcSize = false;
	public int convertType = -1; //表示方式-1 0 1
	public String fileName = null;
	public byte[] imageData = null;
}
