/*
 * List adapter for catalog tag entries: setItems appends CatalogDetail rows, getView fills
 * recycled rows through ViewHolder and loads each icon through ImageLoader with an
 * AppIconLoadCallback2, and a row click opens the topic screen for that entry through UiManager.
 * Icon loading is skipped on networks of type 1 or 2 when image display is turned off in AppPrefs.
 * Each icon's view id is set to the item id so a late image delivery can be matched to its row.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model.CatalogDetail;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicAppParam;
import com.drarivik.common.kinfoc.MapPath;

import java.util.ArrayList;
import java.util.Collection;

public final class TagCatalogAdapter extends CatalogListAdapter implements
		AdapterView.OnItemClickListener {

	private ArrayList<CatalogDetail> items = new ArrayList<CatalogDetail>();
	private Context context;
	private MapPath path;

	public TagCatalogAdapter(Context context, MapPath path) {
		this.context = context;
		this.path = path;
	}

	@Override
	public final void clear() {
		if (items != null) {
			items.clear();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void setItems(ArrayList<?> items) {
		// Only a non-empty list whose first element is a CatalogDetail is accepted, and its rows
		// are appended to the existing ones rather than replacing them; anything else is ignored.
		if (items != null && items.size() > 0 && items.get(0) != null
				&& items.get(0) instanceof CatalogDetail) {
			if (this.items == null) {
				this.items = new ArrayList<CatalogDetail>();
			}

			this.items.addAll((Collection<? extends CatalogDetail>) items);
			notifyDataSetChanged();
		}
	}

	@Override
	public final int getCount() {
		return items != null && items.size() > 0 ? items.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		// Out-of-range positions yield null instead of throwing.
		return position >= 0 && position < items.size() ? items.get(position)
				: null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row is inflated and its views cached in a ViewHolder on the tag; a recycled row
		// reuses them.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.gridcataloglitem, null);
			holder = new ViewHolder(this);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.gridcatalog_title);
			holder.descriptionView = (TextView) convertView
					.findViewById(R.id.gridcatalog_describe);
			holder.iconView = (AppIconImageView) convertView
					.findViewById(R.id.gridcatalog_icon);
			holder.topDivider = convertView
					.findViewById(R.id.gridcatalog_divide_top);
			holder.bottomDivider = convertView
					.findViewById(R.id.gridcatalog_divide_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The first row shows no dividers; all others show both.
		if (position == 0) {
			holder.topDivider.setVisibility(View.GONE);
			holder.bottomDivider.setVisibility(View.GONE);
		} else {
			holder.topDivider.setVisibility(View.VISIBLE);
			holder.bottomDivider.setVisibility(View.VISIBLE);
		}

		CatalogDetail item = (CatalogDetail) getItem(position);

		// The title view shows the summary and the description view shows the title.
		holder.titleView.setText(item.getSummary());
		holder.descriptionView.setText(item.getTitle());
		AppIconImageView view = holder.iconView;
		String url = item.getImageUrl();
		// network types 1 and 2 are slow mobile connections
		if (!AppPrefs.isImgDisplay() && (ConnectionChangedReceiver.networkType == 1 || ConnectionChangedReceiver.networkType == 2)) {
			view.setImageResource(R.drawable.topic_two_column_normalapp_view_icon_bg);
			Logger.debug("TagCatalogAdapter","net is 2g or 3g ,don't load image!");
		}else {
			// Stamping the id lets AppIconLoadCallback2.isLoaded tell whether this recycled view
			// still belongs to the item when the image arrives.
			view.setId(item.getId());
			
			int pageId = -1;
			if (context instanceof BasicActivity) {
				pageId = ((BasicActivity)context).getPageId();
			}
			
			// A bitmap returned at once is shown directly; otherwise a placeholder is shown and
			// the callback applies the image later.
			CachedBitmap bitmap = ImageLoader.getInstance().loadImageById(pageId,url,
					item.getId(),
					Cache.PIC_TYPE.CATALOG_TAG, new AppIconLoadCallback2(this,
							view, item,pageId), loadImages);
			if (bitmap != null) {
				view.setCachedBitmap(item.getId(), bitmap, pageId);
			} else {
				view.setImageResource(R.drawable.topic_three_column_normalapp_view_icon_bg);
			}
		}
		return convertView;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The topic id and name come from the clicked entry's id and summary.
		CatalogDetail ctlg = items.get(position);
		TopicAppParam appParam = new TopicAppParam();
		appParam.setTopicId(ctlg.getId());
		appParam.setTopicName(ctlg.getSummary());
		this.path.setCurrentPathValue(8);
		// context must be an Activity here, and the new screen is started from that activity's
		// parent.
		UiManager.getInstance().startActivity(
				7,
				1,
				appParam,
				path,
				((Activity) context).getParent());
	}
}
