/*
 * Backs the horizontal list of recommended apps on an app detail page and opens the detail page of
 * whichever app is tapped. addData appends beans, and getView reuses row views through ViewHold
 * and binds each name and logo. loadLogoImage shows a cached icon at once or a default icon until
 * LogoCallback receives the bitmap. In no-image mode on the two slow network types it shows a
 * fixed placeholder and skips loading. onItemClick builds an AppDetailParam and a copied MapPath
 * and hands them to UiInstance.activeView, which casts the context to Activity.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ImageUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppMarketSharePreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppDetailRecmdAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.UBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.appmall.AndroidDaemon.R;
import com.drarivik.common.kinfoc.MapPath;

import java.util.ArrayList;

public class AppdetailRecmdAppAdpter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "AppdetailRecmdDownloadAdpter";
	/**
	 * Used to inflate rows and cast to Activity in onItemClick, so it must be an Activity for
	 * clicks to work.
	 */
	private final Context mContext;
	/**
	 * Only grows, through addData; nothing here removes entries.
	 */
	private final ArrayList<AppDetailRecmdAppBean> beanList;
	private final int mViewId;
	/**
	 * Shared path template that onItemClick copies before changing it, so this instance keeps its
	 * original value.
	 */
	private MapPath mapPath;
	
	public AppdetailRecmdAppAdpter(Context context, int viewId,MapPath mapPath) {
		mContext = context;
		beanList = new ArrayList<AppDetailRecmdAppBean>();
		mViewId = viewId;
		this.mapPath = mapPath;
	}

	@Override
	public int getCount() {

		return beanList.size();
	}

	@Override
	public Object getItem(int position) {
		int len = beanList.size();
		// Out-of-range positions return null, which getView and onItemClick both treat as "do
		// nothing".
		if (len > 0 && len > position && position >= 0) {
			return beanList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	private static class ViewHold {
		public AppIconImageView logo;
		public TextView name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHold hold;
		// A recycled row already carries its ViewHold in the tag, so the lookups by id run once
		// per inflated row.
		if (convertView == null) {
			convertView = View
					.inflate(mContext, R.layout.appdetail_recmd_app_item, null);
			hold = new ViewHold();
			hold.logo = (AppIconImageView) convertView
					.findViewById(R.id.applogo);

			hold.name = (TextView) convertView
					.findViewById(R.id.recommemd_app_name);

			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}

		AppDetailRecmdAppBean bean = (AppDetailRecmdAppBean) getItem(position);
		// With a null bean the recycled row keeps the logo and name it showed before.
		if (bean != null) {
			loadLogoImage(hold.logo, ImageUtil.getRealAppIconUrl(
					bean.getLogoUrl(), bean.getLogoThUrls()), bean);
			hold.name.setText(bean.getName());
		}

		return convertView;
	}

	private void loadLogoImage(AppIconImageView view, String url,
			AppDetailRecmdAppBean bean) {

		// A null view or bean returns before anything is changed.
		if (view == null || bean == null) {
			return;
		}

		// network types 1 and 2 are 2G and 3G
		if (!AppMarketSharePreferences.getDisplay_img()
				&& (ConnectionChangedReceiver.APP_NETTYPE == 1 || ConnectionChangedReceiver.APP_NETTYPE == 2)) {
			view.setImageResource(R.drawable.default_noimagemode_icon);
			Log.debug(TAG, "net is 2g or 3g ,don't load image!");
			return;
		}

		// Sets the view id to the bean id so the later SetImageById call, keyed by the same id,
		// applies only while the row still shows this app.
		view.setId(bean.getId());

		LogoCallback logoCall = new LogoCallback(view, bean);

		UBitmap cacheImg = ImageLoader.getInstance().loadImage(mViewId, url,
				bean.getId(), Cache.PIC_TYPE.APP_LIST_SMALL, logoCall, true);

		if (cacheImg != null) {
			Log.debug(TAG, "load in cache!");
			view.SetImageById(bean.getId(), cacheImg, mViewId);
		} else {
			Log.debug(TAG, "load in network ,set default icon!");
			// Placeholder shown until LogoCallback receives the downloaded bitmap.
			view.setImageResource(R.drawable.default_icon);
		}
	}

	private class LogoCallback implements ImageLoader.ImageCallback {

		private AppIconImageView view;
		private AppDetailRecmdAppBean bean;

		public LogoCallback(AppIconImageView v, AppDetailRecmdAppBean b) {
			this.view = v;
			this.bean = b;
		}

		@Override
		public void imageLoaded(UBitmap app_image) {

			// A null result leaves the default icon set by loadLogoImage.
			if (app_image != null) {
				view.SetImageById(bean.getId(), app_image, mViewId);
			}
		}

		@Override
		public Object getTag() {

			return view;
		}

		@Override
		public boolean isDiscardPreImageRequest() {
			return false;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Object ob = getItem(position);

		if (ob != null && ob instanceof AppDetailRecmdAppBean) {
			AppDetailRecmdAppBean bean = (AppDetailRecmdAppBean) ob;
			AppDetailParam param = new AppDetailParam();
			param.setCatalog(bean.getCatalog());
			param.setId(bean.getId());
			// Stored as a 1-based position, so the first item is reported as 1.
			param.setPosition(position + 1);
			param.setPic_type(Cache.PIC_TYPE.APP_LIST_SMALL);
			param.setAppName(bean.getName());
			
			MapPath path = new MapPath();
			// The template is copied so that setting the current path value here does not change
			// mapPath for later clicks.
			path.copyFrom(mapPath);
			// entered from the recommended apps list
			path.setCurrentPathValue(24);
			
			UiInstance.getInstance().activeView(1, 1, param, path,(Activity) mContext);
		}
	}

	public void addData(ArrayList<AppDetailRecmdAppBean> list) {
		// Null or empty input returns without notifying the list.
		if (list == null || list.size() == 0) {
			return;
		}

		beanList.addAll(list);
		this.notifyDataSetChanged();
	}

}
