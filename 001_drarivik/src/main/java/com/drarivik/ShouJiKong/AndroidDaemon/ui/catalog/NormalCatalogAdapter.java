/*
 * Lays out catalog entries two per list row, each half with an icon and a name, and puts a title
 * on the first row that the pinned header also uses. notifyDataSetChanged(list) installs the data,
 * and getCount turns the entry count into a row count. getView maps row p to entries 2p and 2p+1
 * through getItem, which returns null past the end, so an odd last entry leaves the right half
 * blank. Icons go through loadImage, which shows a placeholder, a cached bitmap, or a
 * MyImageCallback result delivered later. Clicking a name opens the sub-catalog view through
 * UiInstance.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ImageUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppMarketSharePreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.UBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model.CatalogEntry;
import com.drarivik.appmall.AndroidDaemon.R;
import com.drarivik.common.kinfoc.MapPath;
import com.drarivik.common.kinfoc.Path;

import java.util.ArrayList;
import java.util.List;

public class NormalCatalogAdapter extends CatalogAdapter implements
		PinnedHeaderListView.PinnedHeaderAdapter, android.view.View.OnClickListener {

	/**
	 * Catalog id copied into every SubCatalogParam that the click listener builds.
	 */
	private int catalog;
	/**
	 * Both paths go, in this order, into the MapPath passed on when an entry is clicked.
	 */
	private Path mPath1, mPath2;

	/**
	 * Holds the very list given to notifyDataSetChanged, not a copy, so clear() empties the
	 * caller's list too; it is null until data is set.
	 */
	private List<CatalogEntry> list = null;
	private Context context = null;

	public NormalCatalogAdapter(Context context, int catalog, Path path1, Path path2) {
		this.context = context;
		this.catalog = catalog;
		this.mPath1 = path1; // 主路径
		this.mPath2 = path2; // 副路径
	}

	@Override
	public int getCount() {
		// Rows hold two entries each: 4 entries give 2 rows, 5 give 5/2+1 = 3, and 1 gives 1; a
		// null or empty list gives 0.
		int size = 0;
		if (null == list || list.size() == 0)
			return size;
		else {
			int originalsize = list.size();
			if (originalsize % 2 != 0) {
				if (2 < originalsize) {
					size = originalsize / 2 + 1;
				} else {
					size = originalsize;
				}
			} else {
				size = originalsize / 2;
			}
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a missing list or an index at or past the end, which getView relies on
		// to detect an empty right half.
		return (null == list || list.size() == 0 || position >= list.size()) ? null
				: list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.topten_other_item,
					null);
			viewHolder = new ViewHolder();

			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			// 左边
			viewHolder.catalogIconLeftImageView = (AppIconImageView) convertView
					.findViewById(R.id.catalogiconLeft);
			viewHolder.catalogNameLeftTextView = (TextView) convertView
					.findViewById(R.id.catalogNameLeft);

			// 右边
			viewHolder.catalogIconRightImageView = (AppIconImageView) convertView
					.findViewById(R.id.catalogiconRight);
			viewHolder.catalogNameRightTextView = (TextView) convertView
					.findViewById(R.id.catalogNameRight);

			viewHolder.itemView = (View) convertView.findViewById(R.id.catalog_item);
			viewHolder.divider = (View) convertView.findViewById(R.id.divider);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only the first row shows the title; every other row hides it and shows the divider.
		if (position == 0) {
			viewHolder.title.setVisibility(View.VISIBLE);
			viewHolder.title.setOnClickListener(this);
			viewHolder.title.setText(context
					.getString(R.string.normal_catalog));
		} else {
			viewHolder.title.setVisibility(View.GONE);
			viewHolder.divider.setVisibility(View.VISIBLE);
		}
		// Restores the right-half icon because a recycled row may have had it hidden.
		viewHolder.itemView.setVisibility(View.VISIBLE);
		viewHolder.catalogIconRightImageView.setVisibility(View.VISIBLE);
		// 设置左边
		position = position * 2;
		Object object = null;
		object = getItem(position);
		if (null != object && object instanceof CatalogEntry) {
			CatalogEntry beanLeft = (CatalogEntry) object;
			setItemContext(beanLeft, viewHolder.catalogIconLeftImageView,
					viewHolder.catalogNameLeftTextView);
		}

		// 右边
		position = position + 1;
		object = getItem(position);
		if (null != object) {
			if (object instanceof CatalogEntry) {
				CatalogEntry beanRight = (CatalogEntry) object;
				setItemContext(beanRight,
						viewHolder.catalogIconRightImageView,
						viewHolder.catalogNameRightTextView);
			}
		} else {
			// There is no right entry, as in row 2 of a 5-entry list, so this half is hidden,
			// blanked and disabled and a recycled row shows nothing clickable there.
			viewHolder.catalogIconRightImageView
					.setVisibility(View.INVISIBLE);
			viewHolder.catalogNameRightTextView.setText("");
			viewHolder.catalogNameRightTextView.setOnClickListener(null);
			viewHolder.catalogNameRightTextView.setEnabled(false);
		}

		return convertView;
	}

	/**
	 * Fills one half and re-enables its name, undoing the disabling applied to an empty right
	 * half.
	 */
	private void setItemContext(CatalogEntry bean,
			AppIconImageView imageView, TextView textView) {
		// 填充图片
		loadImage(imageView,
				ImageUtil.getRealAppIconUrl(bean.getIconUrl(), bean.getDescription()), bean);
		textView.setText(bean.getName());
		textView.setOnClickListener(new OtherItemClickListener(bean));
		textView.setEnabled(true);
	};

	@Override
	public void notifyDataSetChanged(ArrayList<?> list) {
		// Null input is ignored and the current data stays.
		if (null != list && list instanceof ArrayList) {
			this.list = (List<CatalogEntry>) list;
			notifyDataSetChanged();
		}
	};

	@Override
	public void clear() {
		if (list != null) {
			list.clear();
			list = null;
		}
	}

	class OtherItemClickListener implements View.OnClickListener {

		private CatalogEntry bean;

		public OtherItemClickListener(CatalogEntry bean) {
			this.bean = bean;
		}

		/**
		 * Opens the sub-catalog view with this entry's sort order as the sub-catalog, its name and
		 * the adapter's catalog; the context must be an Activity, since its parent is passed on.
		 */
		@Override
		public void onClick(View arg0) {
			SubCatalogParam params = new SubCatalogParam();
			params.setSubCatalog(bean.getSortOrder());
			params.setName(bean.getName());
			params.setCatalog(catalog);
			// 初始化一个Path地址
			ArrayList<Path> pathLst = new ArrayList<Path>();
			pathLst.add(mPath1);
			pathLst.add(mPath2);
			MapPath mapPath = new MapPath();
			mapPath.setPaths(pathLst);
			UiInstance.getInstance().activeView(
					3,
					1, params, mapPath,
					((Activity) NormalCatalogAdapter.this.context).getParent());

		}
	}

	private class ViewHolder {
		TextView title;
		// 左边
		AppIconImageView catalogIconLeftImageView;
		TextView catalogNameLeftTextView;

		// 右边
		AppIconImageView catalogIconRightImageView;
		TextView catalogNameRightTextView;

		// 其他
		View itemView;
		View divider;
	}

	private void loadImage(final AppIconImageView view, String url,
			CatalogEntry bean) {

		// With the display_img preference off and APP_NETTYPE equal to 1 or 2, the no-image icon
		// is shown and nothing is requested.
		if (!AppMarketSharePreferences.getDisplay_img()
				&& (ConnectionChangedReceiver.APP_NETTYPE == 1 || ConnectionChangedReceiver.APP_NETTYPE == 2)) {
			view.setImageResource(R.drawable.default_noimagemode_icon);
			Log.debug(TAG, "net is 2g or 3g ,don't load image!");
		} else {

			// Tags the view with the entry's sort order so MyImageCallback can check whether the
			// view still belongs to this entry after recycling.
			view.setId(bean.getSortOrder());

			// Stays -1 when the context isn't a BasicActivity.
			int viewID = -1;
			if (context instanceof BasicActivity) {
				viewID = ((BasicActivity) context).getViewId();
			}

			ImageLoader.ImageCallback callback = new MyImageCallback(view, bean, viewID);
			UBitmap cacheImage = ImageLoader.getInstance().loadImage(viewID,
					url, bean.getSortOrder(), Cache.PIC_TYPE.CATALOG, callback, isScrollOver);
			// A cached bitmap is shown at once; otherwise the default icon stays until the
			// callback delivers one.
			if (cacheImage != null) {
				view.SetImageById(bean.getSortOrder(), cacheImage, viewID);
			} else {
				view.setImageResource(R.drawable.default_icon);
			}
		}
	}

	/**
	 * Carries the target view, entry and view id from loadImage to ImageLoader.
	 */
	public class MyImageCallback implements ImageLoader.ImageCallback {

		private AppIconImageView view;
		private CatalogEntry bean;
		private int viewID = -1;

		public MyImageCallback(AppIconImageView v, CatalogEntry b,
				int viewID) {
			view = v;
			bean = b;
			this.viewID = viewID;
		}

		@Override
		public void imageLoaded(UBitmap app_image) {
			if (app_image != null) {
				view.SetImageById(bean.getSortOrder(), app_image, viewID);
			}
		}

		@Override
		public Object getTag() {
			return view;
		}

		@Override
		public boolean isDiscardPreImageRequest() {
			// True while the view's id still equals this entry's sort order, and false once
			// loadImage has retagged the view for another entry.
			return (bean.getSortOrder() == view.getId()) ? true : false;
		}
	}

	private static final String TAG = "NormalCatalogAdapter";

	/**
	 * Returns 0 for no data or a negative position, and 1 otherwise, since isMove always returns
	 * false.
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		// 如果baseAdapter中没有数据,不绘制HEADER
		if (getCount() == 0) {
			return 0;
		}
		// position无效时,不绘制HEADER
		if (position < 0) {
			return 0;
		}

		return isMove(position) ? 2
				: 1;
	}

	/**
	 * Sets the header to the same title string as the first row; section and alpha are not used.
	 */
	@Override
	public void configurePinnedHeader(View headerView, int section, int alpaha) {
		String  title = context.getString(R.string.normal_catalog);
		if (!TextUtils.isEmpty(title)) {
			TextView headerTextView = (TextView) headerView
					.findViewById(R.id.title);
			headerTextView.setText(title);
		}
	}

	private boolean isMove(int section) {
		return false;
	}

	@Override
	public void onClick(View v) {

	}
}
