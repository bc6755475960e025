/*
 * Draws an app icon scaled into a centred square. It can add a level mark in the top-left corner,
 * and either a text label or a plain badge over the icon's top-right corner. The picture comes
 * from setImageResource, which decodes a per-view placeholder, or from setBitmap, which is also
 * reached through CachedBitmap.displayIn from loadImage. The real bitmap wins over the
 * placeholder, and the shared placeholder in levelBitmaps[7] is drawn when neither is set.
 * setLevel clears the label and badge flags, so it must be called before setLabel and setBadge;
 * the mark bitmaps, rectangles and paint are static and shared by every instance.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;

/**
 * 应用图标定制类
 * 继承View并绘制图标、标签(积分)、级别等信息
 */
public class AppIconImageViewNew extends View {

	private final String TAG = AppIconImageViewNew.class.getSimpleName();
	
    /**
     * Key that loadImage compares against to drop results meant for an earlier binding; it is the
     * value stored by setId and returned by getId.
     */
    private int viewId = 0;
    /**
     * Levels 1 to 10 select a mark in onDraw; -1 and every other value draw none.
     */
    private int level = -1;
    
    /**
     * Icon handed over by setBitmap; onDraw and getBitmap prefer it to placeholderBitmap.
     */
    private Bitmap bitmap = null;
    /**
     * Bitmap decoded by setImageResource; this view recycles it whenever it is replaced.
     */
    private Bitmap placeholderBitmap = null;
    
    private boolean hasLabel = false;
    private boolean hasBadge = false;
    private String label = null;

    /**
     * 积分、级别相关信息的初始化数据
     */
    private static Bitmap[] levelBitmaps = null;
    /**
     * Label text size in pixels, read on the first onDraw before the shared paint is built with
     * it.
     */
    private static int textSize;
    /**
     * Computed once from the clip bounds of the first view to draw, then reused by every instance.
     */
    private static Rect iconRect = null;
    private static Rect labelRect = null;
    private static Rect badgeRect = null;
    private static Paint paint = null;
    
    //初始化积分及级别相关信息
    static {
    	// Decoded once when the class loads, so DaemonApplication.instance must already exist by
    	// then. Indexes 0-5 hold level marks 1-6, index 6 is the label and badge background, index
    	// 7 is the fallback placeholder, and indexes 8-11 hold level marks 7-10.
    	levelBitmaps = new Bitmap[12];
        levelBitmaps[0] = BitmapFactory.decodeResource(DaemonApplication.instance.getResources(), R.drawable.level_mark_1);
        levelBitmaps[1] = BitmapFactory.decodeResource(DaemonApplication.instance.getResources(), R.drawable.level_mark_2);
        levelBitmaps[2] = BitmapFactory.decodeResource(DaemonApplication.instance.getResources(), R.drawable.level_mark_3);
        levelBitmaps[3] = BitmapFactory.decodeResource(DaemonApplication.instance.getResources(), R.drawable.level_mark_4);
        levelBitmaps[4] = BitmapFactory.decodeResource(DaemonApplication.instance.getResources(), R.drawable.level_mark_5);
        levelBitmaps[5] = BitmapFactory.decodeResource(DaemonApplication.instance.getResources(), R.drawable.level_mark_6);
        levelBitmaps[6] = BitmapFactory.decodeResource(DaemonApplication.instance.getResources(), R.drawable.icon_label_bg);
        levelBitmaps[7] = BitmapFactory.decodeResource(DaemonApplication.instance.getResources(), R.drawable.app_icon_placeholder);
        levelBitmaps[8] = BitmapFactory.decodeResource(DaemonApplication.instance.getResources(), R.drawable.level_mark_7);
        levelBitmaps[9] = BitmapFactory.decodeResource(DaemonApplication.instance.getResources(), R.drawable.level_mark_8);
        levelBitmaps[10] = BitmapFactory.decodeResource(DaemonApplication.instance.getResources(), R.drawable.level_mark_9);
        levelBitmaps[11] = BitmapFactory.decodeResource(DaemonApplication.instance.getResources(), R.drawable.level_mark_10);
    }
    
    public AppIconImageViewNew(Context context) {
        super(context);
    }
    
    public AppIconImageViewNew(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }

    public AppIconImageViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public final Bitmap getBitmap() {
    	if (bitmap != null) {
    		return bitmap;
    	} else if (placeholderBitmap != null) {
    		return placeholderBitmap;
    	} else {
    		return null;
    	}
    }

    /**
     * 设置应用等级
     * @param level 应用等级
     */
    public final void setLevel(int level) {
        // Resetting both flags means that calling setLevel after setLabel or setBadge hides them
        // again. None of these setters invalidates, so the change shows on the next draw.
        this.level = level;
        this.hasLabel = false;
        this.hasBadge = false;
    }
    
    /**
     * 按视图id同步加载应用图标
     * @param viewId 视图id
     */
    public final synchronized void loadImage (int viewId, CachedBitmap cachedBitmap, int targetDip) {
    	// Null input is ignored. A load whose viewId no longer matches the id stored by setId is
    	// dropped, and so is a recycled CachedBitmap; otherwise displayIn puts the bitmap into
    	// this view at targetDip.
    	if (cachedBitmap != null) {
    		if(this.viewId != viewId) {
        		Logger.debug(TAG, "set image fail:" + viewId + "id:" + this.viewId);
        		return;
        	}
    		
    		if(cachedBitmap != null && !cachedBitmap.isRecycled()) {
    			Logger.debug(TAG, "set image success:"+viewId+"id:"+this.viewId);
    			cachedBitmap.displayIn(this, targetDip);
    		}else {
    			Logger.debug(TAG, "set image fail:"+viewId+"id:"+this.viewId);
    		}
    	}
	}

    /**
     * 设置应用图标
     * @param app_icon_bitmap 应用图标Bitmap
     */
    public final void setBitmap(Bitmap app_icon_bitmap) {
    	// The placeholder was decoded by this view, so it is recycled before being dropped; the
    	// bitmap passed in is kept and not recycled here.
    	if (this.placeholderBitmap != null && !this.placeholderBitmap.isRecycled()) {
    		this.placeholderBitmap.recycle();
    		
    	}
    	this.placeholderBitmap = null;
        this.bitmap = app_icon_bitmap;
        invalidate();
    }
    
    /**
     * 设置是否显示角标
     * @param hasBadge 是否显示角标
     */
    public final void setBadge(boolean hasBadge) {
    	this.hasBadge = hasBadge;
    }
    
    /**
     * 设置是否有标签
     * @param hasLabel 是否有标签
     * @param label 标签内容
     */
    public final void setLabel(boolean hasLabel, String label) {
    	if (hasLabel && !TextUtils.isEmpty(label)) {
    		this.hasLabel = true;
    		this.label = label;
    	} else {
    		this.hasLabel = false;
    		this.label = null;
    	}
    }

    /**
     * 设置图标资源
     * @param resId 图标资源id
     */
    public final void setImageResource(int resId) {
    	// Asking for the standard placeholder keeps no per-view copy, and onDraw falls back to the
    	// shared levelBitmaps[7]. Any other id is decoded into a new placeholder after the old one
    	// is recycled, but only while the application instance exists.
    	if(R.drawable.app_icon_placeholder != resId){
    		if (placeholderBitmap != null && !placeholderBitmap.isRecycled()) {
    			placeholderBitmap.recycle();
    		}
    		if (DaemonApplication.instance != null) {
    			placeholderBitmap = BitmapFactory.decodeResource(DaemonApplication.instance.getResources(), resId);
    		}
    	}else {
			this.placeholderBitmap = null;
		}
    	// Clearing bitmap lets the placeholder show, because onDraw prefers bitmap.
    	this.bitmap = null;
        invalidate();
    }
    
    /**
     * 返回视图id
     * @return 视图id
     */
    @Override
    public int getId() {
    	return this.viewId;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (iconRect == null) {
            Rect clipBounds = canvas.getClipBounds();
            clipBounds.left = 0;
            
            int baseSize = DaemonApplication.instance.getResources().getDimensionPixelOffset(R.dimen.app_icon_base_size);
            int labelSize = DaemonApplication.instance.getResources().getDimensionPixelOffset(R.dimen.app_icon_label_size);
            textSize = DaemonApplication.instance.getResources().getDimensionPixelOffset(R.dimen.app_icon_label_text_size);

            // Example: a clip of (0,0,100,100) with baseSize 80 gives margin 10 and iconRect
            // (10,10,90,90). The same margin is taken off the top and bottom.
            int margin = (clipBounds.width() - baseSize) / 2;
            clipBounds.inset(margin, margin);
            iconRect = clipBounds;
            
            int labelMargin = DaemonApplication.instance.getResources().getDimensionPixelOffset(R.dimen.app_icon_label_margin);
            // A labelSize square whose top-right corner sits labelMargin to the right of and above
            // the icon's top-right corner. With labelMargin 5 and labelSize 30 on the icon above,
            // the result is (65,5,95,35).
            labelRect = new Rect(
            		iconRect.right + labelMargin - labelSize, 
            		iconRect.top - labelMargin,
            		iconRect.right + labelMargin,
            		iconRect.top - labelMargin + labelSize);
            
            // baseSize and labelSize are reused to hold the badge margin and badge size; badgeRect
            // is placed the same way as labelRect.
            baseSize = DaemonApplication.instance.getResources().getDimensionPixelOffset(R.dimen.app_icon_badge_margin);
            labelSize = DaemonApplication.instance.getResources().getDimensionPixelOffset(R.dimen.app_icon_badge_size);
            badgeRect = new Rect(
            		iconRect.right + baseSize - labelSize, 
            		iconRect.top - baseSize,
            		iconRect.right + baseSize,
            		iconRect.top - baseSize + labelSize);
        }
        
        // Built after textSize has been read in the block above. Centre alignment makes drawText
        // take the label's centre x.
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
        }
        
        if (iconRect == null || paint == null) {
            return;
        }

        // Turns on anti-aliasing and bitmap filtering for all drawing on this canvas, which
        // smooths the scaled icon.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));

        Bitmap appBitmap = null;
        if (this.bitmap != null) {
        	appBitmap = this.bitmap;
        } else if (placeholderBitmap != null) {
        	appBitmap = placeholderBitmap;
        }
        if (appBitmap != null) {
        	canvas.drawBitmap(appBitmap, null, iconRect, paint);
        } else {
        	canvas.drawBitmap(levelBitmaps[7], null, iconRect, paint);
        }
        
        // Stops here when there is no level mark, label or badge to draw.
        if (this.level <= 0 && !hasLabel && !hasBadge) {
        	return;
        }
        
        // Marks are drawn at natural size at the view's top-left corner. Level 7 maps to index 8
        // because indexes 6 and 7 hold the label background and the placeholder.
        switch (this.level) {
	        case 1: {
	        	canvas.drawBitmap(levelBitmaps[0], 0, 0, paint);
	            break;
	        }
	        case 2: {
	        	canvas.drawBitmap(levelBitmaps[1], 0, 0, paint);
	            break;
	        }
	        case 3: {
	        	canvas.drawBitmap(levelBitmaps[2], 0, 0, paint);
	            break;
	        }
	        case 4: {
	        	canvas.drawBitmap(levelBitmaps[3], 0, 0, paint);
	            break;
	        }
	        case 5: {
	        	canvas.drawBitmap(levelBitmaps[4], 0, 0, paint);
	            break;
	        }
	        case 6: {
	        	canvas.drawBitmap(levelBitmaps[5], 0, 0, paint);
	            break;
	        }
	        case 7: {
	        	canvas.drawBitmap(levelBitmaps[8], 0, 0, paint);
	            break;
	        }
	        case 8: {
	        	canvas.drawBitmap(levelBitmaps[9], 0, 0, paint);
	            break;
	        }
	        case 9: {
	        	canvas.drawBitmap(levelBitmaps[10], 0, 0, paint);
	            break;
	        }
	        case 10: {
	        	canvas.drawBitmap(levelBitmaps[11], 0, 0, paint);
	            break;
	        }
	        default:
	        	break;
        }
        // The label takes precedence; the badge, drawn with the same background image in
        // badgeRect, appears only when there is no label.
        if (hasLabel) {
        	canvas.drawBitmap(levelBitmaps[6], null, labelRect, paint);
        	if (!TextUtils.isEmpty(this.label)) {
        		// A label longer than two characters is replaced in the field itself by "...", so
        		// the original text is gone for later draws.
        		if (label.length() > 2) {
        			this.label = "...";
        		}
        		// 文字在标签区域中居中显示
    			Rect bounds = new Rect();
    			paint.getTextBounds(label, 0, label.length(), bounds);
    			// The baseline is moved down by half the text height to centre the text
    			// vertically: for centerY 20 and a text height of 14, it lands at 27.
    			int height = bounds.bottom - bounds.top;
    			canvas.drawText(label, labelRect.centerX(), labelRect.centerY() + height / 2, paint);
        	}
    	} else if (hasBadge) {
			canvas.drawBitmap(levelBitmaps[6], null, badgeRect, paint);
    	}
    }

    /**
     * 设置视图id
     * @param viewId 视图id
     */
    @Override
    public void setId(int viewId) {
        // Only this field is set, and getId returns it, so the View superclass's id storage is
        // never updated.
        this.viewId = viewId;
    }
}
