/*
 * Backs an app list. Rows come from a list of ListAppBean: positions registered as headers show a
 * title row, and every other position shows a NormalAppItemView with an action button. Clicking
 * that button stamps action, path and position data on the bean, then installs, launches,
 * downloads or opens an upgrade dialog, depending on the download type and signature type.
 * Clicking a row opens the detail screen through UiManager. The constructor registers two
 * listeners, and release must be called to unregister them and empty the lists.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.IMicroService.device.DeviceInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppTaskHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParams;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.EngineListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailParam;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ActionCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.ViewBinder;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.RecommendationAppActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchItemClickListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeAdapter;
import com.drarivik.common.kinfoc.MapPath;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Adapter for apps
 * 
 */
public class NormalAppAdapter extends BaseAdapter implements View.OnClickListener,
		AdapterView.OnItemClickListener, ViewBinder
{
	/**
	 * setApps stores the caller's list object itself, so appendApps adds into that same list;
	 * getCount reports 0 when this is null or empty.
	 */
	ArrayList<ListAppBean> apps = new ArrayList<ListAppBean>();
	ArrayList<ListAppBean> upgradeApps = new ArrayList<ListAppBean>();

	Context context;
	MapPath path;

	/**
	 * Added to an adapter position when it is stored on a bean in onClick or sent as page count in
	 * onItemClick.
	 */
	private int positionOffset = 0;

	/**
	 * Adapter positions drawn as header rows; rebuilt from the keys of headerTitles in
	 * setAppsWithHeaders and checked by getItemViewType for every row.
	 */
	private TreeSet<Integer> headerPositions = new TreeSet<Integer>();
	/**
	 * Header text keyed by the adapter position where each section starts.
	 */
	private SparseArray<CharSequence> headerTitles = new SparseArray<CharSequence>();

	/**
	 * Fixed in the constructor; while true, upgradeApps is never filled.
	 */
	private boolean fromRecommendation = false;

	private boolean showButtons = true;

	private AppActionCallback callback = null;

	private ActionCallback actionCallback = null;

	private EngineListener dataListener = new UpgradeListSyncListener(this);
	private DownloadProgressListener downloadListener = new AppProgressListener(
			this);

	private LayoutInflater inflater;

	public NormalAppAdapter(final Context context, MapPath path,
			AppActionCallback cb)
	{
		this.context = context;
		this.apps = new ArrayList<ListAppBean>();
		callback = cb;
		this.path = path;

		DownloadAppReceiver.addListener(downloadListener);
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		fromRecommendation = (((Activity) this.context) instanceof RecommendationAppActivity);
		AppUpgradeManager2.getInstance().addCollectListener(dataListener);

		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Empties both lists and removes the two listeners the constructor added, which otherwise stay
	 * registered.
	 */
	public final void release()
	{
		if (this.apps != null)
		{
			this.apps.clear();
		}
		if (this.upgradeApps != null)
		{
			this.upgradeApps.clear();
		}
		DownloadAppReceiver.removeListener(downloadListener);
		AppUpgradeManager2.getInstance().removeCollectListener(dataListener);
	}

	public final void setPositionOffset(int offset)
	{
		this.positionOffset = offset;
	}

	/**
	 * Finds the title of the section a position falls in. Positions above 0 are first shifted down
	 * by one, then the largest header key not above the result is kept, defaulting to key 0. With
	 * keys 0, 5 and 12, position 8 becomes 7 and shows the title at 5. Positions 0 and 1 show the
	 * title at 0.
	 */
	@Override
	public final void bindView(View view, int position)
	{
		TextView tv = (TextView) view.findViewById(R.id.text_header);

		if (position > 0)
			position--;

		int startIndex = 0;

		int count = this.headerTitles.size();
		for (int i = 0; i < count; i++)
		{
			int index = headerTitles.keyAt(i);
			if (index <= position && index > startIndex)
				startIndex = index;
		}

		tv.setText(headerTitles.get(startIndex));
	}

	/**
	 * The cast checks only that the argument is an ArrayList, so elements that are not ListAppBean
	 * fail later, when rows are read; upgradeApps is rebuilt from scratch here.
	 */
	public final void setApps(Object apps)
	{
		this.apps = (ArrayList<ListAppBean>) apps;

		if (!fromRecommendation)
		{
			this.upgradeApps.clear();

			collectUpgradeApps(this.apps);
		}

		Logger.debug("NormalAppAdapter", "getView position notifyDataSetChanged........" );
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces rows and header titles together; upgradeApps is not rebuilt here.
	 */
	public final void setAppsWithHeaders(Object apps,
			SparseArray<CharSequence> headerTitles)
	{
		this.apps = (ArrayList<ListAppBean>) apps;
		this.headerTitles = headerTitles;

		if (this.headerTitles != null)
		{
			headerPositions.clear();

			int count = this.headerTitles.size();
			for (int i = 0; i < count; i++)
			{
				headerPositions.add(this.headerTitles.keyAt(i));
			}
		}

		this.notifyDataSetChanged();
	}

	public final void appendApps(ArrayList<ListAppBean> apps)
	{
		this.apps.addAll(apps);

		if (!fromRecommendation)
		{
			collectUpgradeApps(this.apps);
		}

		this.notifyDataSetChanged();
	}

	/**
	 * Appends each bean flagged isUpgradeListbean in list order; a null list adds nothing.
	 */
	private void collectUpgradeApps(ArrayList<ListAppBean> apps)
	{
		if (apps != null)
		{
			if (this.upgradeApps != null)
			{
				for (int i = 0; i < apps.size(); i++)
				{
					if (apps.get(i).isUpgradeListbean())
					{
						this.upgradeApps.add(apps.get(i));
					}
				}
			}
		}

	}

	public final void setShowButtons(boolean showButtons)
	{
		this.showButtons = showButtons;
	}

	/**
	 * Gives the ViewBinder three kinds of row: 0 for position 0 or an empty adapter, 2 for a later
	 * header position, and 1 for any other row. With a header at 5, position 5 gives 2 and
	 * position 6 gives 1.
	 */
	@Override
	public final int getViewType(int positon)
	{
		int type = 0;

		if (getCount() != 0 && positon > 0)
		{
			if ((1 == getItemViewType(positon) ? true : false) == true)
			{
				type = 2;
			}
			else
			{
				type = 1;
			}
		}
		else
		{
			type = 0;
		}

		return type;
	}

	public final boolean getShowButtons()
	{
		return this.showButtons;
	}

	@Override
	public int getCount()
	{
		return this.apps != null && this.apps.size() > 0 ? this.apps.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		// Out-of-range positions, including an id of -1 from onItemClick, give null.
		if (position >= 0 && position < this.apps.size())
			return this.apps.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position itself; onItemClick casts it back to an index.
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		// With getViewTypeCount returning 2, the list view recycles header and app rows
		// separately, so the holder taken from a recycled view matches its type.
		return headerPositions.contains(position) ? 1 : 0;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;

		View view = convertView;

		Logger.debug("NormalAppAdapter", "tag:getview>........" );
		int viewType = getItemViewType(position);
		ListAppBean bean = ((ListAppBean) this.getItem(position));
		Logger.debug("NormalAppAdapter", "bean size:" + bean.getSortTime() );
		// A new view gets a fresh ViewHolder as its tag, which recycled views reuse below.
		if (view == null)
		{
			switch (viewType)
			{
				case 0:
				{
					NormalAppItemView v = new NormalAppItemView(context);

					if (context instanceof ToptenBasicActivity)
					{
						v.bindDataWithPosition(bean, showButtons, position);
					}
					else
					{
						v.bindData(bean, showButtons);
					}

					holder = new ViewHolder();
					holder.itemView = v;
					view = v;
					view.setTag(holder);
				}
					break;
				case 1:
				{
					holder = new ViewHolder();

					view = inflater.inflate(R.layout.layout_collect_header_item,
							null);
					holder.headerText = (TextView) view
							.findViewById(R.id.text_header);
					view.setTag(holder);
				}
					break;
			}
		}
		else
		{
			switch (viewType)
			{
				case 0:
				{
					holder = (ViewHolder) view.getTag();

					if (context instanceof ToptenBasicActivity)
					{
						holder.itemView.bindDataWithPosition(bean, showButtons,
								position);
					}
					else
					{
						holder.itemView.bindData(bean, showButtons);
					}
				}
					break;
				case 1:
					holder = (ViewHolder) view.getTag();
					break;
			}
		}

		// bind view
		switch (viewType)
		{
			// The action button carries the bean, the position and the holder as tags. onClick
			// reads all three back, so they are set on every bind, not only when the view is
			// created.
			case 0:
			{
				((ViewHolder) holder).actionButton = ((ViewHolder) holder).itemView
						.getActionButton();
				((ViewHolder) holder).actionButton.setTag(
						R.id.TAG_FIRST_APPBEAN, bean);
				((ViewHolder) holder).actionButton.setTag(
						R.id.TAG_SECOND_POSITION, new Integer(position));
				((ViewHolder) holder).actionButton.setTag(holder);
				((ViewHolder) holder).actionButton.setOnClickListener(this);

				// set dividers
				((ViewHolder) holder).itemView.setDividersVisible(position);
			}
				break;
			case 1:
			{
				// Header rows show the tag name of the bean at the same position, so each header
				// position also needs a bean in apps.
				ListAppBean newbean = ((ListAppBean) this.getItem(position));
				((ViewHolder) holder).headerText.setText(newbean.getTagName());
				((ViewHolder) holder).headerText
						.setOnClickListener(new HeaderClickListener(this));
			}
				break;
		}

		return view;
	}

	@Override
	public void onClick(View v)
	{
		BasicActivity.hideKeyboard(context, v);

		ListAppBean appbean = (ListAppBean) v
				.getTag(R.id.TAG_FIRST_APPBEAN);

		if (appbean.isUpgradeListbean())
		{
			appbean.setAction(5);

			if (path != null)
			{
				path.setCurrentPathValue(11);
			}
		}
		else
		{
			appbean.setAction(3);

			if (path != null)
			{
				path.setCurrentPathValue(9);
			}
		}

		ViewHolder holder = (ViewHolder) v.getTag();

		int position = (Integer) v.getTag(R.id.TAG_SECOND_POSITION);

		if (path != null)
		{
			appbean.setTab1(path.getFirstPathKey());
			appbean.setPath(path.encodePaths());
		}
		// Records a list-wide position, e.g. row 4 with offset 10 stores 14, and the click time in
		// whole seconds.
		appbean.setPosition(position + positionOffset);
		appbean.setDownloadTime(System.currentTimeMillis() / 1000L);

		// For upgrade beans with signature type 1 or 2, a dialog opens with a different message
		// and no callback or animation. Other beans are installed from an already downloaded APK,
		// and a download starts only if that install does not start.
		if (appbean.getDownLoadType() == 2)
		{

			if (appbean.getSignatureType() == 1
					&& appbean.isUpgradeListbean())
			{
				UpgradeAdapter.showUpgradeDialog(appbean, R.string.drarivik_upgrade_open_msg,
						R.string.drarivik_upgrade_open_install,
						R.string.drarivik_upgrade_open_download, null, null,
						null, path);
			}
			else if (appbean.getSignatureType() == 2
					&& appbean.isUpgradeListbean())
			{
				UpgradeAdapter.showUpgradeDialog(appbean,
						R.string.drarivik_upgrade_close_msg,
						R.string.drarivik_upgrade_open_install,
						R.string.drarivik_upgrade_open_download, null, null,
						null, path);
			}
			else
			{
				if (!AppTaskHelper.installDownloadedApk(
						context,
						new InstallInfo(appbean.getId(),
								ApkPathHelper.buildApkPath(appbean), null)))
				{
					AppDownloadManager.getInstance().startDownload(appbean,
							this.callback, createIconLocation(holder));
				}
			}
		}
		else if (appbean.getDownLoadType() == 3)
		{
			// Launching the installed app comes first; installing the downloaded APK, then
			// downloading, are fallbacks.
			if (!AppTaskHelper.launchApp(appbean.getPkname(), context))
			{
				if (!AppTaskHelper.installDownloadedApk(
						context,
						new InstallInfo(appbean.getId(),
								ApkPathHelper.buildApkPath(appbean), null)))
				{
					AppDownloadManager.getInstance().startDownload(appbean,
							this.callback, createIconLocation(holder));
				}
			}
		}
		else if (appbean.getDownLoadType() == -2)
		{
			// Each branch here first compares the bean's minimum SDK with the device's and shows
			// only a toast when the device is older. Otherwise, upgrade beans get a dialog
			// carrying the callback and the icon position.
			if (appbean.getSignatureType() == 1
					&& appbean.isUpgradeListbean())
			{
				if (appbean.getmMinsdkVersion() > DeviceInfo.getSdkVersion())
				{
					Toast.makeText(context, R.string.drarivik_upgrade_smaller,
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					if (path != null)
					{
						path.setCurrentPathValue(11);
					}

					UpgradeAdapter.showUpgradeDialog(appbean,
							R.string.drarivik_upgrade_open_update_msg,
							R.string.drarivik_upgrade_open_update,
							R.string.drarivik_upgrade_cancel, callback,
							createIconLocation(holder), null, path);
				}
			}
			else if (appbean.getSignatureType() == 2
					&& appbean.isUpgradeListbean())
			{
				if (appbean.getmMinsdkVersion() > DeviceInfo.getSdkVersion())
				{
					Toast.makeText(context, R.string.drarivik_upgrade_smaller,
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					if (path != null)
					{
						path.setCurrentPathValue(11);
					}

					UpgradeAdapter.showUpgradeDialog(appbean,
							R.string.drarivik_upgrade_close_update_msg,
							R.string.drarivik_upgrade_open_update,
							R.string.drarivik_upgrade_cancel, callback,
							createIconLocation(holder), null, path);
				}
			}
			else
			{
				if (appbean.getmMinsdkVersion() > DeviceInfo.getSdkVersion())
				{
					Toast.makeText(context, R.string.drarivik_upgrade_smaller,
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					if (path != null)
					{
						if (appbean.isUpgradeListbean())
						{
							path.setCurrentPathValue(11);
						}
						else
						{
							path.setCurrentPathValue(9);
						}
					}
					AppDownloadManager.getInstance().startDownload(appbean,
							this.callback, createIconLocation(holder));
				}
			}
		}

		// Runs for every download type, including types no branch above handles, so rows redraw
		// with the bean's new state.
		this.notifyDataSetChanged();
	}

	/**
	 * Returns null when there is no holder or no icon view, and callers pass that null on to the
	 * download manager or dialog.
	 */
	private static AnimationParams createIconLocation(ViewHolder holder)
	{
		if (holder != null)
		{
			AppIconImageViewNew iconImage = holder.itemView.getIconView();
			int[] location = new int[2];
			if (iconImage != null)
			{
				iconImage.getLocationOnScreen(location);

				return new AnimationParams(location[0], location[1],
						iconImage.getWidth(), iconImage.getHeight(),
						iconImage.getBitmap());
			}
		}

		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// The id serves as index because getItemId returns the adapter position. An id of -1
		// passes this test, but getItem returns null for it, so nothing opens.
		if (id >= -1)
		{
			int pos = (int) id;

			ListAppBean appbean = (ListAppBean) getItem(pos);
			if (appbean != null)
			{
				Logger.info("NormalAppAdapter", "onItemClick！" + appbean.getId() );
				// Several setters receive bean values unlike their names, such as the id in
				// setPosition, the name in setIconUrl and the version in setPackageName. The
				// detail screen must read AppDetailParam back by the same mapping.
				AppDetailParam param = new AppDetailParam();
				param.setPosition(appbean.getId());
				param.setListIndex(appbean.getCatalog());
				param.setSelectedIndex(appbean.getDownLoadType());
				param.setPageCount(pos + positionOffset);
				param.setPicType(Cache.PIC_TYPE.APP_LIST_SMALL);
				param.setIconUrl(appbean.getName());
				param.setFlags(appbean.getDownloadRankInt());
				param.setVersionName(appbean.getLastUpdateTime());
				param.setPackageName(appbean.getVersion());
				param.setUpgradeText(String.valueOf(appbean.getSize()));
				param.setCancelText(String.valueOf(appbean.getPatchSize2()));
				param.setBean(appbean);

				// For an activity embedded in a parent, the detail screen starts from that parent;
				// otherwise it starts from the context itself.
				Activity activity = ((Activity) context).getParent();

				if (path != null)
				{
					// The log line runs before the value is set to 2, so it shows the path as it
					// was before the click.
					Logger.debug("path", "adapter click--->" +path.encodePaths() );
					path.setCurrentPathValue(2);
				}

				if (activity != null)
				{
					UiManager.getInstance().startActivity(
							1,
							1, param,
							path, activity);
				}
				else
				{

					UiManager.getInstance().startActivity(
							1,
							1, param,
							path, ((Activity) context));
				}

				// Clears the click position kept by SearchItemClickListener after each opened
				// detail.
				SearchItemClickListener.resetClickedPosition();
			}
		}
	}
}
