/*
 * Shows catalog topics as list rows and opens a topic screen when a row is tapped. Items build up
 * through notifyDataSetChanged(ArrayList) until clear() empties them. getView inflates or reuses a
 * row through ViewHolder and fills in the title and summary. It passes the icon to loadImage,
 * which shows either a placeholder or an image from ImageLoader, and MyImageCallback sets the
 * image later when it arrives. onItemClick reads the same list by position.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppMarketSharePreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.UBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model.CatalogDetail;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicAppParam;
import com.drarivik.appmall.AndroidDaemon.R;
import com.drarivik.common.kinfoc.MapPath;

import java.util.ArrayList;

public class TopicCatalogAdapter extends CatalogAdapter implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "TagCatalogAdapter";

	/**
	 * Items are kept in the order they were appended, and both getView and onItemClick index this
	 * list by adapter position.
	 */
	private ArrayList<CatalogDetail> list = new ArrayList<CatalogDetail>();

	private Context context;

	private MapPath mMapPath;

	public TopicCatalogAdapter(Context context, MapPath mapPath) {
		this.context = context;
		mMapPath = mapPath;
	}

	@Override
	public int getCount() {
		if (list != null && list.size() > 0) {
			return list.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		// Positions outside 0 to size-1 return null instead of throwing.
		if (position >= 0 && position < list.size()) {
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// New rows are inflated once and keep their ViewHolder in the view tag, so recycled rows
		// skip the findViewById lookups.
		if (convertView == null) {
			convertView = View.inflate(this.context, R.layout.tag_catalog_item,
					null);

			viewHolder = new ViewHolder();
			viewHolder.descTv = (TextView) convertView
					.findViewById(R.id.tag_desc);
			viewHolder.nameTv = (TextView) convertView
					.findViewById(R.id.tag_name);
			viewHolder.picImgv = (AppIconImageView) convertView
					.findViewById(R.id.tag_icon);
			viewHolder.divider = (View) convertView.findViewById(R.id.divider);
			viewHolder.divider2 = (View) convertView
					.findViewById(R.id.divider2);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only the first row hides both dividers. Every other row must set them visible again,
		// because a recycled view may come from position 0.
		if (position == 0) {
			viewHolder.divider.setVisibility(View.GONE);
			viewHolder.divider2.setVisibility(View.GONE);
		} else {
			viewHolder.divider.setVisibility(View.VISIBLE);
			viewHolder.divider2.setVisibility(View.VISIBLE);
		}

		CatalogDetail bean = (CatalogDetail) getItem(position);

		// The title goes into descTv and the summary into nameTv.
		viewHolder.descTv.setText(bean.getTitle());
		viewHolder.nameTv.setText(bean.getSummary());
		loadImage(viewHolder.picImgv, bean.getImageUrl(), bean);
		return convertView;
	}

	/**
	 * Appends to the current items rather than replacing them. An empty list, or one whose first
	 * element is not a CatalogDetail, is ignored.
	 */
	@Override
	public void notifyDataSetChanged(ArrayList<?> list) {
		if (list != null && list.size() > 0 && list.get(0) != null
				&& list.get(0) instanceof CatalogDetail) {
			ArrayList<CatalogDetail> l = (ArrayList<CatalogDetail>) list;
			if (this.list == null) {
				this.list = new ArrayList<CatalogDetail>();
			}
			// The no-argument notifyDataSetChanged() makes the list redraw with the newly appended
			// items.
			this.list.addAll(l);
			notifyDataSetChanged();
		}

	}

	@Override
	public void clear() {
		if (list != null) {
			list.clear();
		}
	}

	private void loadImage(AppIconImageView view, String url, CatalogDetail bean) {
		// 未开启图片显示且为2G/3G网络时，显示默认图像
		if (!AppMarketSharePreferences.getDisplay_img()
				&& (ConnectionChangedReceiver.APP_NETTYPE == 1 || ConnectionChangedReceiver.APP_NETTYPE == 2)) {
			view.setImageResource(R.drawable.catalog_tag_default_noimagemode_icon);
			Log.debug(TAG, "net is 2g or 3g ,don't load image!");
		} else {
			// The view's id is set to the bean id so it records which item the view is showing
			// now. isDiscardPreImageRequest compares against this id after the view may have been
			// reused.
			view.setId(bean.getId());
			// viewID stays -1 when the context is not a BasicActivity.
			int viewID = -1;
			if (context instanceof BasicActivity) {
				viewID = ((BasicActivity) context).getViewId();
			}
			MyImageCallback callback = new MyImageCallback(view, bean, viewID);
			UBitmap cacheImage = ImageLoader.getInstance().loadImage(
					viewID, url, bean.getId(),
					Cache.PIC_TYPE.CATALOG_TAG, callback, isScrollOver);
			// A cached image is shown at once. Otherwise the default icon stays until
			// MyImageCallback delivers the loaded image.
			if (cacheImage != null) {
				view.SetImageById(bean.getId(), cacheImage, viewID);
			} else {
				view.setImageResource(R.drawable.catalog_tag_default_icon);
			}
		}
	}

	/**
	 * Holds the target view, its bean and the viewID, so a late result is drawn with the same id
	 * and viewID used for the request.
	 */
	private class MyImageCallback implements ImageLoader.ImageCallback {

		private int viewID = -1;

		private AppIconImageView view;

		private CatalogDetail bean;

		public MyImageCallback(AppIconImageView v, CatalogDetail b, int viewID) {
			view = v;
			bean = b;
			this.viewID = viewID;
		}

		@Override
		public void imageLoaded(UBitmap app_image) {

			// A null result leaves the placeholder in place.
			if (app_image != null) {
				view.SetImageById(bean.getId(), app_image, viewID);
			}
		}

		@Override
		public Object getTag() {
			return view;
		}

		@Override
		public boolean isDiscardPreImageRequest() {
			// Returns true while the view's id still equals this bean's id, meaning the view has
			// not been reused for another item.
			return bean.getId() == view.getId();
		}
	}

	class ViewHolder {

		TextView nameTv;

		TextView descTv;

		AppIconImageView picImgv;

		View divider;

		View divider2;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is used directly as the list index.
		CatalogDetail bean = list.get(position);
		TopicAppParam param = new TopicAppParam();
		// The topic screen gets the item's id, with its summary as the name.
		param.setId(bean.getId());
		param.setName(bean.getSummary());
		mMapPath.setCurrentPathValue(8);
		UiInstance.getInstance().activeView(
				7,
				1, param, mMapPath,
				((Activity) context).getParent());

	}
}
