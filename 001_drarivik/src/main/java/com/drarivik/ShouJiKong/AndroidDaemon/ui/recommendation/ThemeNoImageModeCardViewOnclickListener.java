/*
 * Handles a click on an image-less theme card by opening a screen chosen by the card bean's type:
 * app detail for apps, topic view for tags, or WeChat (or a fallback detail view) for url cards.
 * Navigation goes through UiInstance.activeView with the context's parent activity, so the context
 * must be an Activity. Beans of any other type do nothing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UIutil;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.HomeThemeBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailParam;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicAppParam;
import com.drarivik.appmall.AndroidDaemon.R;
import com.drarivik.common.kinfoc.KInfocHelper;
import com.drarivik.common.kinfoc.MapPath;
import com.drarivik.common.kinfoc.Path;

public class ThemeNoImageModeCardViewOnclickListener implements
        android.view.View.OnClickListener {
	
	private HomeThemeBean mThemeBean;
	private Context mContext;

	
	
	public ThemeNoImageModeCardViewOnclickListener(HomeThemeBean mTag,
	        Context mContext) {
		super();
		this.mThemeBean = mTag;
		this.mContext = mContext;
	}



	@Override
	public void onClick(View v) {
		if (mThemeBean.getType() == HomeThemeBean.HomeBeanType.app) {
			AppDetailParam param = new AppDetailParam();
			param.setId(mThemeBean.getAppOrTagId());
			param.setCatalog(mThemeBean.getCatalog());
			MapPath mPath = new MapPath();
			// Each navigating branch builds the same one-entry path, labelled with the recommend
			// tab.
			mPath.addPath(new Path(mContext
			        .getString(R.string.tab1_recommend),
			        11,
			        1));
			UiInstance.getInstance().activeView(
			        1,
			        1, param, mPath,
			        ((Activity) mContext).getParent());
		} else if (mThemeBean.getType() == HomeThemeBean.HomeBeanType.tag) {
			TopicAppParam param = new TopicAppParam();
			param.setId(mThemeBean.getAppOrTagId());
			param.setName(mThemeBean.getThemeorapp_name());
			MapPath mPath = new MapPath();
			mPath.addPath(new Path(mContext
			        .getString(R.string.tab1_recommend),
			        11,
			        1));
			UiInstance.getInstance().activeView(
			        7,
			        1,
			        param, mPath, ((Activity) mContext)
			                .getParent());
		}else if(mThemeBean.getType() == HomeThemeBean.HomeBeanType.url) {
			// The event name joins 2, the recommend tab label and the follow-WeChat label with
			// underscores.
			KInfocHelper.sendTabShow("2"+"_"+mContext.getString(R.string.tab1_recommend)+"_"+
						mContext.getString(R.string.follow_weixin));
			//微信专用
			if(AppLoader.getInstance().isHasApp(UIutil.WEIXIN_PACKAGENAME)) {
				UIutil.startWeixin(mContext, mThemeBean.getThemeorapp_name());
			}
			else {
				// Without WeChat, this opens the detail view for a fixed app id with download type
				// -2. The toast below shows whether or not that view opened.
				AppDetailParam param = new AppDetailParam();
				param.setId(10720);
				param.setCatalog(1);
				param.setDownloadType(-2);
				if(mContext!=null){
					Activity parent = ((Activity) mContext).getParent();
					MapPath mPath = new MapPath();
					mPath.addPath(new Path(mContext
					        .getString(R.string.tab1_recommend),
					        11,
					        1));
					UiInstance.getInstance().activeView(
					        1,
					        1, param, mPath,
					        parent);
				}
				
				BasicActivity.showToast(mContext.getResources().getString(R.string.noweixin), 0);
			}
		}
	}

}
