/*
 * Wraps a decoded Bitmap together with the list of views currently showing it, so that the bitmap
 * is freed, or dropped from Cache, only after no view uses it. Each view keeps its owning UBitmap
 * as a tag under BitmapControlTagKey, and setBitmap reads that tag to detach the view from its
 * previous UBitmap before binding it here. The constructor records a placeholder binding, a view
 * id with no control, which bindControl later replaces with the real view. The recycle overloads
 * remove bindings and report when none are left, while clear unbinds every view and frees the
 * bitmap at once.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;

import java.util.LinkedList;
import java.util.List;

 public class UBitmap{
	/**
	 * One binding: the caller's view id plus the control object that displays the bitmap, or null
	 * for a placeholder recorded before any view was attached.
	 */
	private class ControlInfo{
		 public int viewId = -1;
		 public Object control = null;
		 
		 public ControlInfo(int viewId, Object control){
			 this.viewId = viewId;
			 this.control = control;
		 }
	 }
	 // Tag key under which a view keeps the UBitmap currently bound to it
	 private final static int BitmapControlTagKey = 0x7F000000;
	 
	 private List<ControlInfo> viewLst = new LinkedList<ControlInfo>();
	 private Bitmap bitmap = null;
	 /**
	  * cacheKey and picType identify this entry to Cache.removeCache once the last binding is
	  * gone.
	  */
	 private String cacheKey = "";
	 private Cache.PIC_TYPE picType = null;
	 private static final String TAG = "UBitmap";

	 public Bitmap getBitmap(){
		 return bitmap;
	 }
	 
	 /**
	  * Adds a (viewID, control) binding unless that exact pair already exists, and drops a
	  * placeholder with the same id once a real control arrives. Example: with list [(5,null)],
	  * bindControl(5, viewA) sets j=0, finds no exact pair so i ends at 1, then removes the
	  * placeholder and adds (5,viewA). Negative ids are ignored.
	  */
	 void bindControl(int viewID, Object control){
		
		 if(viewID < 0){
			 return;
		 }
		 int i = 0;
		 int num = viewLst.size();
		 ControlInfo ctrl = null;
		 int j =-1;
		 for(i=0; i < num; i++){
			 ctrl = viewLst.get(i);
			 if(ctrl == null){
				 continue;
			 }
			 if(control != null)
			 {
			  if(viewID == ctrl.viewId && ctrl.control ==null)
			  {
			   j = i;
			  }
			 }
			 
			 if(viewID == ctrl.viewId && control == ctrl.control){
				 break;
			 }
		 }//~for
		 // Only the last placeholder seen before the loop stopped is removed; i is compared with
		 // the size taken before the removal, so the removal does not change whether a new binding
		 // is added.
		 if(j>=0)
		 {
		  viewLst.remove(j);
		 }
		 
		 if(i >= num){
			 viewLst.add(new ControlInfo(viewID, control));
		 }
		 
	 }//~bindControl
	 
	 /**
	  * Unbinds every binding with this id and clears each ImageView it referenced, then returns
	  * true if no binding is left; unlike the two-argument overload it neither frees the bitmap
	  * nor touches Cache.
	  */
	 boolean recycle(int viewID){
		 if(viewID < 0){
			 //Error
			 return false;
		 }
		 ControlInfo ctrl = null;
		 // The index advances only when nothing was removed, because remove(i) shifts the next
		 // element into slot i.
		 for(int i=0; i < viewLst.size(); ){
			 ctrl = viewLst.get(i);
			 if(ctrl == null){
				 viewLst.remove(i);
				 continue;
			 }
			 
			 if(viewID == ctrl.viewId){
				 notifyControlBitmapDeleted(ctrl.control);
				 viewLst.remove(i);
				 continue;
			 }
			 
			 i++;
		 }///~for
		 boolean isRecycled = false;
		 if(viewLst.size() <= 0){
			 isRecycled = true;
		 }
		 return isRecycled;
	 }
	
	 /**
	  * Frees the native bitmap only when no view is bound, so a bitmap still bound to a view is
	  * not recycled here.
	  */
	 void recycle(){
		 if(viewLst.size() <= 0){
			 if(null!=bitmap && !bitmap.isRecycled()){
				 bitmap.recycle();
				 bitmap = null;
			 }
		 }
	 }
	 
	 /**
	  * Removes only the first binding with this id whose control is clickIcon or a placeholder,
	  * then removes this entry from Cache if that was the last binding and the picture type allows
	  * it; returns true only in that case.
	  */
	 boolean recycle(int viewID,Object clickIcon){
		 if(viewID < 0){
			 //Error
			 return false;
		 }
		 ControlInfo ctrl = null;
		 for(int i=0; i < viewLst.size(); ){
			 ctrl = viewLst.get(i);
			 if(ctrl == null){
				 viewLst.remove(i);
				 continue;
			 }
			 
			 if(viewID == ctrl.viewId && (clickIcon == ctrl.control ||ctrl.control==null) ){
				 notifyControlBitmapDeleted(ctrl.control);
				 viewLst.remove(i);
				 break;
			 }
			 
			 i++;
		 }///~for
		 boolean isRecycled = false;
		 if(viewLst.size() <= 0 && isNeedRecycledByViewScrolling() ){
			 Cache.removeCache(picType, cacheKey);
			 isRecycled = true;	
		 }
		 return isRecycled;
	 }

	 /**
	  * Of the listed types only APP_TAG gives true; any type not named in the switch keeps the
	  * default of true.
	  */
	 private boolean isNeedRecycledByViewScrolling(){
		boolean isNeedByViewScrolling = true;
		switch(picType){
		case APP_DETAIL:
			isNeedByViewScrolling = false;
			break;
		case APP_LIST_SMALL:
			isNeedByViewScrolling = false;
			break;
		case APP_RECOMMENDATION:
			isNeedByViewScrolling = false;
			break;
		case CATALOG:
			isNeedByViewScrolling = false;
			break;
		case APP_TAG:
			isNeedByViewScrolling = true;
			break;
		case CATALOG_TAG:
			isNeedByViewScrolling = false;
			break;
		case LOCAL_APP_ICON:
			isNeedByViewScrolling = false;
			break;
		case APP_ORIGINAL:
			isNeedByViewScrolling = false;
			break;
		case PUSHRECORD_ICON:
			isNeedByViewScrolling = false;
			break;
		case TOPTEN_ITEM_ICON:
			isNeedByViewScrolling = false;
			break;
		}
		return isNeedByViewScrolling;
	}
	 
	 /**
	  * Unlike recycle(), this detaches every view and frees the bitmap whatever bindings remain,
	  * and it does not remove the entry from Cache.
	  */
	 public void clear(){		 
		 ControlInfo ctrl = null;
		 for(int i=0; i < viewLst.size(); ){
			 ctrl = viewLst.get(i);
			 if(ctrl == null){
				 viewLst.remove(i);
				 continue;
			 }
			 
			 notifyControlBitmapDeleted(ctrl.control);
			 viewLst.remove(i);
			 continue;
		 }///~for
		 if(bitmap != null && !bitmap.isRecycled()){
			 bitmap.recycle();
			 bitmap = null;
		 }
	 }
	 
	 public void setBitmap(ImageView view, int viewID){
		 if(null == view || viewID < 0){
			 return;
		 }
		     // A view reused for a different image still carries its old UBitmap in its tag, and
		     // detaching it first lets that old entry leave Cache if this view was its last user;
		     // when both wrap the same bitmap, the old binding is left in place.
		     UBitmap tag = (UBitmap)view.getTag(BitmapControlTagKey);
		     if(tag != null && tag.bitmap != bitmap){
		    	 tag.recycle(viewID, view);
		    	 Log.error("Cache", "set bitmap:"+view.toString());
		     }
		     
			 view.setImageBitmap(bitmap);
			 Log.debug(TAG, "this.bitmap////////////////////"+bitmap);
            	if ( bitmap == null ) {
        			view.setImageBitmap( null);
        		}
             // The tag and the binding are set after the image, so a later setBitmap on the same
             // view finds this UBitmap as the previous owner.
             view.setTag(BitmapControlTagKey, this);
             bindControl(viewID, view);
		 			 
	 }
	 
	  /**
	   * Same steps as the ImageView overload, for AppIconImageViewNew; the view goes into the
	   * binding list as a plain Object.
	   */
	  public void setBitmap(AppIconImageViewNew view, int viewID){
			 if(null == view || viewID < 0){
				 return;
			 }
			     UBitmap tag = (UBitmap)view.getTag(BitmapControlTagKey);
			     if(tag != null && tag.bitmap != bitmap){
			    	 tag.recycle(viewID,view);
			    	 Log.error("Cache", "set bitmap:"+view.toString());
			     }
			     
				 view.setImageBitmap(bitmap);
				 Log.debug(TAG, "this.bitmap////////////////////"+bitmap);
	            	if ( bitmap == null ) {
	        			view.setImageBitmap( null);
	        		}
	             view.setTag(BitmapControlTagKey, this);
	             bindControl(viewID, view);
			 			 
		 }
	  
	 /**
	  * The size getters return 0 when no bitmap is held, and isRecycled returns false in that
	  * case.
	  */
	 public int getWidth(){
		 return bitmap == null ? 0 : bitmap.getWidth();
	 }
	 
	 public int getHeight(){
		 return bitmap == null ? 0 : bitmap.getHeight();
	 }
	 
	 public int getRowBytes(){
		 return bitmap == null ? 0 : bitmap.getRowBytes();
	 }
	 
	 public boolean isRecycled(){
		 return bitmap == null ? false : bitmap.isRecycled();
	 }

	 /**
	  * The placeholder is bound before the fields are set; a negative viewID adds no placeholder,
	  * so the entry starts with no bindings and recycle() would free its bitmap at once.
	  */
	 public UBitmap(Bitmap bmp, int viewID, String cacheKey, Cache.PIC_TYPE type){
	     bindControl(viewID, null);
	     this.bitmap = bmp;
	     this.cacheKey = cacheKey;
	     this.picType = type;
	 }
	 
	 /**
	  * Only ImageView controls are reset: the image is cleared and the owner tag removed, so the
	  * view no longer points to this UBitmap; the callers simply drop other controls from the
	  * list.
	  */
	 private void notifyControlBitmapDeleted(Object control){
		 if(control == null){
			 return;
		 }
		 if(control instanceof ImageView)
		 {
			 ImageView view = (ImageView )control;
			 view.setImageBitmap(null);
			 view.setTag(BitmapControlTagKey, null);
		 }
	 }//~notifyControlBitmapDeleted
	}
