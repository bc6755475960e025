/*
 * Wraps one cached Bitmap and tracks which views show it, as a list of entries that each pair an
 * id with a view or with a null placeholder. displayIn puts the bitmap into a view and tags the
 * view with this object. If the view's previous CachedBitmap holds a different bitmap, that one is
 * unbound first; then the new binding is recorded. When UnBind leaves no entries and the picture
 * type is not one of the kept types, the object removes itself from Cache by type and key.
 * removeEntries, recycleIfUnused and clear drop bindings and recycle the bitmap.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;

import java.util.LinkedList;
import java.util.List;

/**
 * 图片缓存对象
 */
public final class CachedBitmap
{
	private List<CacheEntry>   entries  = new LinkedList<CacheEntry>();	//该缓存图片的所有关联对象，包括关联的view和key
	private Bitmap             bitmap   = null;								//关联的图片
	/**
	 * Key under which Cache holds this object; used together with picType in Cache.remove.
	 */
	private String             cacheKey = "";
	/**
	 * Decides in UnBind whether an object left with no entries is removed from Cache.
	 */
	private Cache.PIC_TYPE     picType  = null;

	/**
	 * Records an entry with the id and a null view, so a new object already counts as bound; a
	 * negative id records nothing.
	 */
	public CachedBitmap(Bitmap bitmap, int id, String cacheKey, Cache.PIC_TYPE picType) //构造函数
	{
		Bind(id, null);
		this.bitmap   = bitmap;
		this.cacheKey = cacheKey;
		this.picType  = picType;
	}
	
	/**
	 * Scans every entry: a same-id entry with a null view is marked as a placeholder to replace,
	 * and an exact (id, view) match stops the scan. Example: entries [(5,null)], Bind(5,v) marks
	 * index 0, finds no exact match, removes it and adds (5,v), leaving [(5,v)].
	 */
	private void Bind(int id, Object view) //关联一个表示图片View的TAG，TAG相同的，只保留一个，同时关联一个Id
	{
		if (id < 0)  return;
		
		final int count = entries.size();
		int indexDelete = -1;
		int i;
		
		for (i = 0; i < count; i++)
		{
			final CacheEntry entry = entries.get(i);
			
			if (entry != null)
			{
				if (view != null && id == entry.id && entry.view == null)
				{
					indexDelete = i;
				}
				if (id == entry.id && view == entry.view)
				{
					break;
				}
			}
		}
		// A placeholder is marked only when a real view is bound, so binding a null view never
		// removes one.
		if (indexDelete >= 0)
		{
			entries.remove(indexDelete);
		}
		// The loop reaches count only when no exact (id, view) match broke it, so duplicate
		// bindings are never added.
		if (i >= count)
		{
			entries.add(new CacheEntry(this, id, view));
		}
	}
	
	/**
	 * Removes the first entry with this id whose view is the same or null, and clears that view.
	 * It returns true only when the list is then empty and the object was removed from Cache.
	 */
	private boolean UnBind(int id, Object view) //取消关联一个view，没有关联对象时从缓存中移除
	{
		if (id < 0)  return false;
		
		// The index advances only when nothing was removed, because remove shifts later entries
		// down.
		for (int i = 0; i < entries.size();)
		{
			final CacheEntry entry = entries.get(i);
			
			if (entry == null)
			{
				entries.remove(i);
			}
			else if (id == entry.id && (view == entry.view || entry.view == null))  //view是被删除的对象，如果是一张图片，则可能是删除所有引用，所以view.view可能为null
			{
				ClearView(entry.view);
				entries.remove(i);
				break;
			}
			else
			{
				i++;
			}
		}
		if (entries.size() <= 0)
		{			
			// Despite its name, this flag only decides whether Cache.remove is called; the bitmap
			// itself is not recycled here.
			boolean recycle = true;
			
			switch (picType)
			{
			case APP_DETAIL:
			case APP_LIST_SMALL:
			case APP_RECOMMENDATION:
			case CATALOG:
			case CATALOG_TAG:
			case LOCAL_APP_ICON:
			case APP_ORIGINAL:
			case PUSHRECORD_ICON:
			case TOPTEN_ITEM_ICON:
			    recycle = false;
				break;
			case APP_TAG:
			    recycle = true;
				break;
			default:
			    recycle = true;
			    break;
			}
			
			if (recycle)
			{
				Cache.remove(picType, cacheKey);
				return true;
			}
		}
		return false;
	}

	/**
	 * Acts only on ImageView instances; it clears their image and the tag that displayIn set, so
	 * the view no longer points to this object.
	 */
	private static void ClearView(Object view)
	{
		if (view == null ||!(view instanceof ImageView)) return;
		
		final ImageView image = (ImageView) view;
	
		image.setImageBitmap(null); //设置新的图片先把原图片释放
		image.setTag(2130706432, null); //清空TAG
	}
	
	public final Bitmap getBitmap() { return bitmap; }
	
	/**
	 * The bitmap fields are compared by reference, so a different CachedBitmap holding the same
	 * bitmap is left bound.
	 */
	public final void displayIn(ImageView view, int id)  //显示在一个ImageView中
	{
		if (view == null || id < 0) return;
		
		final CachedBitmap cachedBitmap = (CachedBitmap) view.getTag(2130706432);
		
		if (cachedBitmap != null && cachedBitmap.bitmap != this.bitmap)
		{
			cachedBitmap.UnBind(id, view);
			Logger.e("Cache", "set bitmap:" + view.toString());
		}
		view.setImageBitmap(bitmap);
		Logger.log("UBitmap", "this.bitmap////////////////////" + this.bitmap);
		if (bitmap == null)
		{
			view.setImageBitmap(null);
		}
		// This tag is what the next displayIn on this view reads back as the previous
		// CachedBitmap.
		view.setTag(2130706432, this);
		Bind(id, view);
	}
	
	/**
	 * Same steps as the ImageView overload, but the image goes in through setBitmap.
	 */
	public final void displayIn(AppIconImageViewNew view, int id)  //显示在一个AppIconImageViewNew中
	{
		if (view == null || id < 0) return;
		
		final CachedBitmap cachedBitmap = (CachedBitmap) view.getTag(2130706432);
		
		if (cachedBitmap != null && cachedBitmap.bitmap != this.bitmap)
		{
			cachedBitmap.UnBind(id, view);
			Logger.e("Cache", "set bitmap:" + view.toString());
		}
		view.setBitmap(bitmap);
		Logger.log("UBitmap", "this.bitmap////////////////////" + this.bitmap);
		if (bitmap == null)
		{
			view.setBitmap(null);
		}
		view.setTag(2130706432, this);
		Bind(id, view);
	}
	
	/**
	 * Unlike UnBind, this drops every entry with the id. Example: ids [3,3,7] with
	 * removeEntries(3) leaves [7] and returns false.
	 */
	final boolean removeEntries(int id)
	{
		if (id < 0) return false;
	
		for (int i = 0; i < entries.size();)
		{
			final CacheEntry entry = entries.get(i);
			
			if (entry == null)
			{
				entries.remove(i);
			}
			else if (id == entry.id)
			{
				ClearView(entry.view);
				entries.remove(i);
			}
			else
			{
				i++;
			}
		}
		return (entries.size() <= 0);
	}
	
	/**
	 * Recycles only when no entries remain, and nulls the field so the getters below report 0.
	 */
	final void recycleIfUnused()
	{
		if (entries.size() <= 0)
		{
			if (bitmap != null && !bitmap.isRecycled())
			{
				bitmap.recycle();
				bitmap = null;
			}
		}
	}
	
	/**
	 * Unbinds and clears every view, then recycles the bitmap whatever entries there were.
	 */
	public final void  clear()
	{
		while (entries.size() > 0)
		{
			final CacheEntry entry = entries.get(0);
			
			if (entry == null)
			{
				entries.remove(0);
			}
			else
			{
				ClearView(entry.view);
				entries.remove(0);
			}
		}
		if (bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * After recycle the field is null, so isRecycled then reports false rather than true.
	 */
	public final int getHeight()      {	return (bitmap == null ? 0 : bitmap.getHeight());    }
	public final int getRowBytes()    {	return (bitmap == null ? 0 : bitmap.getRowBytes());  }
	public final boolean isRecycled() {	return (bitmap == null ? false : bitmap.isRecycled()); }
}
