/*
 * Builds the recommendation card header from a response map with areas keyed "A" to "D". bindData
 * puts A full width on top, stacks C over D in the left column and puts B in the right column of a
 * new RelativeLayout, which it adds to this view. The four image views it creates are kept in
 * imageViews, and clear, updateVisibility, refreshImages and cancelLoading walk that list. Until
 * bindData has run, the list is empty and those methods do nothing. The static layoutWidth is
 * recomputed by every constructor from the screen width.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader.ImageScaleType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.HomeThemeBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ScrollOverListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 今日推荐界面的大图UI定制的View，有三种大小规格，其位置的摆放视情况而定
 */
public class CustomCardHeardView extends RelativeLayout {
	
	/**
	 * Null until bindData assigns it; createTitleView inflates with this context.
	 */
	private Context context;
	// 今日推荐卡片列表的布局宽度
	public static int layoutWidth;
	// 比列分隔线的宽度
	private int dividerWidth = 0;
	// 存储页面的自定制图像组件列表
	private ArrayList<CustomImageView> imageViews = new ArrayList<CustomImageView>();
	// 接受页面
	private PullDownView pullDownView = null;
	private ScrollOverListView listView;
	
	/**
	 * 注入通用上下文
	 * @param context
	 */
	public CustomCardHeardView(Context context) {
		super(context);
		this.computeLayoutWidth();
	}

	
	/**
	 * 注入通用上下文与属性集合
	 * @param context
	 * @param attrs
	 */
	public CustomCardHeardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.computeLayoutWidth();
	}

	
	/**
	 * 注入通用上下文/属性集合/样式
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public CustomCardHeardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.computeLayoutWidth();
	}

	// 数据
	private HashMap<String, ArrayList<HomeThemeBean>> dataMap = null;
	
	/**
	 * 生成一个TextView
	 * 
	 * @param title
	 * @param topMargion
	 * @return
	 */
	private View createTitleView(String title, int topMargion) {
		// Inflated with no parent, so the top margin applies only when the title's layout params
		// are LinearLayout params; otherwise topMargion is ignored.
		View view = View.inflate(context, R.layout.recommendation_title_layout,
				null);

		TextView titleView = (TextView) view
				.findViewById(R.id.recommendation_item_title);
		titleView.setText(title);
		titleView.setIncludeFontPadding(true);
		if (titleView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) titleView.getLayoutParams()).setMargins(0, topMargion, 0, 0);
		}

		return view;
	}
	
	/**
	 * 根据屏幕宽度计算分隔线宽度与布局宽度
	 */
	private void computeLayoutWidth() {
		// For a screen width of 720 the divider is 8 and layoutWidth is 720 - 2*8 = 704; a width
		// of 400 gives 4, and 320 or less gives 3.
		if (ScreenUtil.getScreenWidth() > 480) {
			this.dividerWidth = 8;
		} else if (ScreenUtil.getScreenWidth() > 320) {
			this.dividerWidth = 4;
		} else {
			this.dividerWidth = 3;
		}
		// Static, so the most recently constructed instance sets the width every instance uses.
		layoutWidth = ScreenUtil.getScreenWidth() - this.dividerWidth * 2;
		Logger.debug("CustomCardHeardView", "screen width:" + ScreenUtil.getScreenWidth() + " Linedivider:" + this.dividerWidth + " mwidth:" + layoutWidth);
	}
	
	/**
	 * 释放内存
	 */
	public final void clear() {
		if (this.dataMap != null) {
			this.dataMap.clear();
		}
		// The image views stay in the layout; clear only releases their drawables and empties the
		// list that tracks them.
		if (imageViews != null && imageViews.size() > 0) {
			for (CustomImageView customImageView : imageViews) {
				customImageView.recycleImage();
			}
			imageViews.clear();
		}
	}

	/**
	 * 控制图片显示/隐藏
	 * @param update - 是否隐藏
	 */
	public final void updateVisibility(boolean update) {
		if (imageViews != null && imageViews.size() > 0) {
			for (CustomImageView customImageView : imageViews) {
				// loadImage(true) shows only the placeholder, while false requests the real image;
				// true also hides the view.
				customImageView.loadImage(update);
				if (update) {
					customImageView.setVisibility(INVISIBLE);
				} else {
				    customImageView.setVisibility(VISIBLE);
				}
			}
		}
	}
	
	/**
	 * 绑定数据
	 * @param pullDownView - 接收页面
	 * @param response - 要绑定的数据
	 * @param context - 调用此View的activity上下文
	 */
	public final boolean bindData(ScrollOverListView listView, PullDownView pullDownView, Response response, Context context) {
        
		this.context = context;
		this.pullDownView = pullDownView;
		this.listView = listView;

		// The fields are assigned before this check, so even a call that returns false replaces
		// the previous context, header and list.
		if (this.context == null || this.pullDownView == null || this.listView == null) {
			return false;
		}
		// Shallow clones of each area's list are taken before filtering, so an area the filter
		// leaves empty can be restored from them; a missing or null list gives null.
		HashMap<String, ArrayList<HomeThemeBean>> lastDataMap = (HashMap<String, ArrayList<HomeThemeBean>>) response.getData();
		ArrayList<HomeThemeBean> lastDataA = lastDataMap.containsKey("A") && lastDataMap.get("A") != null ? (ArrayList<HomeThemeBean>) lastDataMap.get("A").clone() : null;
		ArrayList<HomeThemeBean> lastDataB = lastDataMap.containsKey("B") && lastDataMap.get("B") != null ? (ArrayList<HomeThemeBean>) lastDataMap.get("B").clone() : null;
		ArrayList<HomeThemeBean> lastDataC = lastDataMap.containsKey("C") && lastDataMap.get("C") != null ? (ArrayList<HomeThemeBean>) lastDataMap.get("C").clone() : null;
		ArrayList<HomeThemeBean> lastDataD = lastDataMap.containsKey("D") && lastDataMap.get("D") != null ? (ArrayList<HomeThemeBean>) lastDataMap.get("D").clone() : null;
		// 开始准备加载新的数据
		this.dataMap = (HashMap<String, ArrayList<HomeThemeBean>>) response.getData();
		// 过滤数据
		AppUpgradeManager2.getInstance().filterRecommendationCards(this.dataMap);
		
		// If A had [x] and the filter removed x, A gets [x] back, so filtering never empties an
		// area that had items before.
		if (this.dataMap.containsKey("A")) {
			if (this.dataMap.get("A").size() == 0) {
				this.dataMap.put("A", lastDataA);
			}
		}

		if (this.dataMap.containsKey("B")) {
			if (this.dataMap.get("B").size() == 0) {
				this.dataMap.put("B", lastDataB);
			}
		}

		if (this.dataMap.containsKey("C")) {
			if (this.dataMap.get("C").size() == 0) {
				this.dataMap.put("C", lastDataC);
			}
		}

		if (this.dataMap.containsKey("D")) {
			if (this.dataMap.get("D").size() == 0) {
				this.dataMap.put("D", lastDataD);
			}
		}
		
		// Returns false, leaving the header unchanged, when no area keys remain.
		if (this.listView == null || this.dataMap == null || (this.dataMap != null && this.dataMap.size() == 0)) {
			return false;
		}
		
		
		// 首先根据real_width确定上图的规格大小
		int layoutWidth2 = layoutWidth;
		// With layoutWidth 704 and divider 8, each column is (704 - 8) / 2 = 348, leaving one
		// divider between the left and right columns.
		int halfWidth = (layoutWidth2 - dividerWidth) / 2; // 二分之一的layout_width
		// 其次确定其余项的规格大小: A, B, CD列的布局的设置与显示
		int LinearImageHeight = dividerWidth; // C、D列中间的分隔线加上C区的高度
		boolean top_image = false;
		
		RelativeLayout relativeLayout = new RelativeLayout(context);

		// 创建第一项
		CustomImageView top_imageA = new CustomImageView(context, ImageScaleType.A);
		// The fixed ids let the RelativeLayout rules below place views relative to A, C and D.
		top_imageA.setId(100);

		// 创建第二项
		CustomImageView top_imageB = new CustomImageView(context, ImageScaleType.B);
		top_imageB.setId(101);
		
		// 创建第三项
		CustomImageView top_imageC = new CustomImageView(context, ImageScaleType.C);
		top_imageC.setId(102);

		// 创建第四项
		CustomImageView top_imageD = new CustomImageView(context, ImageScaleType.C);
		// D uses scale type C, so it gets C's small placeholder and the same scaleByType sizing as
		// C.
		top_imageD.setId(103);

		/**
		 * 先增加A区, 再增加C区, 再增加D区, 最后增加B区
		 */
		if (this.dataMap.containsKey("A")) { // A区仅有一项
			ArrayList<HomeThemeBean> ds = this.dataMap.get("A");
			// Only the first non-null bean is used. An area whose beans are all null adds no view,
			// and its imageSize stays 0.
			for (int j = 0; j < ds.size(); j++) {
				HomeThemeBean homeThemeBean = ds.get(j);
				if (homeThemeBean != null) {
					// Records whether A was added. This decides whether C and B are placed below A
					// and whether A's height counts in the total.
					top_image = true; // A区有内容
					top_imageA.setThemeBean(homeThemeBean);
					// bind computes imageSize from the given width and starts the load, so
					// imageSize is valid only after this call.
					top_imageA.bind(layoutWidth2);
					LayoutParams aLp = new RelativeLayout.LayoutParams(layoutWidth2, top_imageA.imageSize);
					aLp.setMargins(0, 0, 0, dividerWidth);
					relativeLayout.addView(top_imageA, aLp);
					break;
				}
			}
		}

		if (this.dataMap.containsKey("C")) { // C区仅有一项
			ArrayList<HomeThemeBean> ds = this.dataMap.get("C");
			for (int k = 0; k < ds.size(); k++) {
				HomeThemeBean homeThemeBean2 = ds.get(k);
				if (homeThemeBean2 != null) {
					top_imageC.setThemeBean(homeThemeBean2);
					top_imageC.bind(halfWidth);
					LayoutParams ccLp = new RelativeLayout.LayoutParams(halfWidth, top_imageC.imageSize);
					// Without A there is no BELOW rule, and C sits at the top of the container.
					if (top_image) {
					    ccLp.addRule(RelativeLayout.BELOW, top_imageA.getId());
					}
					// Only C's height is added here; D's height is added when the total height is
					// computed.
					LinearImageHeight += top_imageC.imageSize;
					int top = getResources().getDimensionPixelSize(R.dimen.recommendation_C_title_top_margin);
					View view = createTitleView(homeThemeBean2.getDescription(), top);
					view.setOnClickListener(new HomeThemeClickListener(homeThemeBean2, this.context));
					// The title and the image share one LayoutParams box. The image is added
					// later, so it is drawn over the title, and the title shows through when the
					// image is hidden.
					relativeLayout.addView(view, ccLp);
					relativeLayout.addView(top_imageC, ccLp);
					break;
				}
			}
		}

		if (this.dataMap.containsKey("D")) { // D区仅有一项
			ArrayList<HomeThemeBean> ds = this.dataMap.get("D");
			for (int j = 0; j < ds.size(); j++) {
				HomeThemeBean homeThemeBean3 = ds.get(j);
				if (homeThemeBean3 != null) {
					top_imageD.setThemeBean(homeThemeBean3);
					top_imageD.bind(halfWidth);
					LayoutParams cLp = new RelativeLayout.LayoutParams(halfWidth, top_imageD.imageSize);
					cLp.addRule(RelativeLayout.BELOW, top_imageC.getId());
					// This top margin is the gap between C and D that LinearImageHeight counts
					// from the start.
					cLp.setMargins(0, dividerWidth, 0, 0);
					cLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					int top = getResources().getDimensionPixelSize(R.dimen.recommendation_C_title_top_margin);
					View view = createTitleView(homeThemeBean3.getDescription(), top);
					view.setOnClickListener(new HomeThemeClickListener(homeThemeBean3, this.context));
					relativeLayout.addView(view, cLp);
					relativeLayout.addView(top_imageD, cLp);
					break;
				}
			}
		}

		if (this.dataMap.containsKey("B")) { // B区仅有一项
			ArrayList<HomeThemeBean> ds = this.dataMap.get("B");
			for (int l = 0; l < ds.size(); l++) {
				HomeThemeBean homeThemeBean4 = ds.get(l);
				if (homeThemeBean4 != null) {
					top_imageB.setThemeBean(homeThemeBean4);
					top_imageB.bind(halfWidth);
					LayoutParams bbLp = new RelativeLayout.LayoutParams(halfWidth, top_imageB.imageSize);
					if (top_image) {
					     bbLp.addRule(RelativeLayout.BELOW, top_imageA.getId());
					}
					bbLp.addRule(RelativeLayout.ALIGN_RIGHT, top_imageC.getId());
					bbLp.addRule(RelativeLayout.ALIGN_RIGHT, top_imageD.getId());
					bbLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					// The left margin is the divider between the two columns.
					bbLp.setMargins(dividerWidth, 0, 0, 0);
					int top = getResources().getDimensionPixelSize(R.dimen.recommendation_B_title_top_margin);
					View titleView = createTitleView(homeThemeBean4.getDescription(), top);
					titleView.setOnClickListener(new HomeThemeClickListener(homeThemeBean4, this.context));
					relativeLayout.addView(titleView, bbLp);
					relativeLayout.addView(top_imageB, bbLp);
					break;
				}
			}
		}
		
		// All four views are tracked even when their area was absent. Each successful call adds
		// another container and four more entries until clear runs.
		imageViews.add(top_imageA);
		imageViews.add(top_imageB);
		imageViews.add(top_imageC);
		imageViews.add(top_imageD);
		
		// The images start hidden when the image-display preference is off and networkType is 1 or
		// 2; the same test is used in refreshImages.
		if (!AppPrefs.isImgDisplay() && (ConnectionChangedReceiver.networkType == 1 || ConnectionChangedReceiver.networkType == 2)) {
			top_imageA.setVisibility(View.INVISIBLE);
			top_imageB.setVisibility(View.INVISIBLE);
			top_imageC.setVisibility(View.INVISIBLE);
			top_imageD.setVisibility(View.INVISIBLE);
		} else {
			top_imageA.setVisibility(View.VISIBLE);
			top_imageB.setVisibility(View.VISIBLE);
			top_imageC.setVisibility(View.VISIBLE);
			top_imageD.setVisibility(View.VISIBLE);
		}

		LayoutParams rootLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rootLp.setMargins(dividerWidth, dividerWidth, dividerWidth, dividerWidth);
		
		int CDImageHeight = LinearImageHeight;
		
		// The left column is C + divider + D, and the taller of that and B sets the body height.
		// With C=200, D=200 and divider 8, that is 408; B=350 keeps 408, while B=450 gives 450.
		if (top_imageB.imageSize >= CDImageHeight + top_imageD.imageSize) {
			CDImageHeight = top_imageB.imageSize;
		} else {
			CDImageHeight += top_imageD.imageSize ;
		}
		
		if (top_image) { // 有上图(A区)
			// With A=300 and a body of 408, the height is 300 + 408 + 8 = 716.
			rootLp.height = top_imageA.imageSize + CDImageHeight + dividerWidth;
		} else {
			rootLp.height = CDImageHeight + dividerWidth; 
		}
		
		relativeLayout.setLayoutParams(rootLp);
		this.addView(relativeLayout);
		// 加载完成以后显示pullDownView的头部
		this.pullDownView.showHeader();
		
		return true;
	}
	
	public final void refreshImages() {
		// Returns early after clear has run or before bindData has run, because then the map or
		// the view list is empty.
		if (this.dataMap == null || this.dataMap.size() <= 0 || imageViews == null || imageViews.size() <= 0) {
			return;
		}
        for (CustomImageView customImageView : imageViews) {
        	if (customImageView != null) {
        		if (!AppPrefs.isImgDisplay() && (ConnectionChangedReceiver.networkType == 1 || ConnectionChangedReceiver.networkType == 2)) {
 					customImageView.loadImage(true);
 					customImageView.setVisibility(View.INVISIBLE);
 				} else {
					customImageView.loadImage(false);
					customImageView.setVisibility(View.VISIBLE);
				}
        	}
		}
	}
	
	public final void cancelLoading() {
		// This only resets each view's loading flag, so a later loadImage(false) can request the
		// image again.
		for (CustomImageView customImageView : imageViews) {
			if (customImageView != null) {
				customImageView.cancelLoading();
			}
		}
	}
}
