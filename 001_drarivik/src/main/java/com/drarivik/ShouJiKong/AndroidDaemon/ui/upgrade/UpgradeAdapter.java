/*
 * Backs a list of apps with pending upgrades, showing the upgradable entries first and the ignored
 * ones after them, and runs the per-row and batch download actions. Rows are UpdateItemView
 * instances that send their clicks to onClick. onClick moves beans between the two lists, writes
 * the ignore table through DbManager, and starts, pauses or installs downloads through
 * AppDownloadManager and AppTaskHelper. Progress arrives through a DownloadProgressListener that
 * the constructor registers and release removes; it updates each bean and the batch button bound
 * by bindContainer. Batch actions go through onBatchClick or onUpdateAllClick, and their
 * confirmation dialogs return to onButtonClick with request code 1 or 2. The hosting screen hears
 * about changes as UiManager messages with what values 1, 2 and 3.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.IMicroService.root.RootAccess;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppTaskHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.ButtonStyle;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.DialogParams;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.DialogTag2;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParams;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.AppInstallDialogHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailParam;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.AppActionCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.AppManagerActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.RetryAction;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchItemClickListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.SizeChangeListener;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.common.kinfoc.MapPath;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Implements the click, scroll, dialog and install-result callbacks itself, so the same instance
 * is handed to row views, DialogUtil and AppInstallDialogHandler, and its scroll methods expect to
 * be registered on the list.
 */
public class UpgradeAdapter extends BaseAdapter implements View.OnClickListener,
        AbsListView.OnScrollListener, DialogCallback, InstallResultCallback {

    /**
     * Cast to Activity when a row is tapped, so it must be an Activity for onClick to work; the
     * other uses only need a Context.
     */
    Context context = null;

    /**
     * Upgradable beans, shown at positions 0 through size-1; setData replaces the reference, and
     * an un-ignore reassigns it from sortUpgradeList's result.
     */
    ArrayList<ListAppBean> items = null;
    /**
     * Ignored beans, shown after every upgradable row; either list may be null after setData, and
     * each accessor checks for that.
     */
    private ArrayList<ListAppBean> ignoredItems = null;

    /**
     * Statistics path whose current value is overwritten (2, 11 or 16) before a bean's path is
     * encoded; downloadAll, onBatchClick and onButtonClick use it without a null check, so those
     * need it set.
     */
    private MapPath path;

    /**
     * Receives what=1 in debug mode after a bean leaves the list through the download listener,
     * what=2 with the first visible row on each scroll, and what=3 with a Boolean telling whether
     * upgradable rows remain after an ignore change.
     */
    MessageCallback handler;

    /**
     * Time of the last accepted onBatchClick, used for its 500 ms debounce.
     */
    private long lastClickTime = 0;

    /**
     * Batch upgrade button, set by bindContainer, downloadAll or the mobile-data dialog;
     * refreshButton and onAppsInstalled skip repainting while it is null.
     */
    private Button button = null;
    private ViewGroup container = null;
    /**
     * Handed to each newly inflated row, so it must be set before the list builds its first rows;
     * recycled rows keep the listener they were given.
     */
    private SizeChangeListener uninstallListener = null;

    private static final String TAG = UpgradeAdapter.class.getSimpleName();

    /**
     * When true, getView shows the top split on row 0 only.
     */
    private boolean showHeader = true;
    /**
     * Every row view this adapter has inflated, kept so a scroll state change can switch size
     * updates on all of them; recycled views are not added again.
     */
    private ArrayList<ItemStateListener> itemViews;

    /**
     * UpdateItemView.clearSelection is static, so creating an adapter resets the row selection
     * shared across instances. The download listener registered here stays registered until
     * release is called.
     */
    public UpgradeAdapter(Context context, MapPath path, MessageCallback cb) {
        super();
        this.context = context;
        items = new ArrayList<>();
        ignoredItems = new ArrayList<>();
        UpdateItemView.clearSelection();
        this.path = path;
        this.handler = cb;

        DownloadAppReceiver.addListener(downloadListener);
        itemViews = new ArrayList<>();
    }

    /**
     * Repaints the batch button from a count of beans that count as downloading. A bean counts
     * when its type is -1 or 0, or when its id equals position and state is -1; with state 1 that
     * bean never counts. A count of zero resets the button to the green one-key text, a count
     * equal to the list size turns it gray with the cancel text, and any other count leaves it
     * unchanged. Example: three beans of types -1, -1, 0 and refreshButton(firstId, 1) count 2 of
     * 3, so nothing changes.
     */
    private void refreshButton(int position, int state) {
        if (button != null && items != null && items.size() > 0) {
            int downloadCount = 0;
            for (int i = 0; i < items.size(); i++) {
                ListAppBean bottomTabBean = items.get(i);
                if ((state != 1 || position != bottomTabBean.getId())
                        && (bottomTabBean.getDownLoadType() == -1
                                || bottomTabBean.getDownLoadType() == 0 || (state == -1
                                && position == bottomTabBean.getId()))) {
                    downloadCount++;
                }
            }
            if (downloadCount == 0) {
                button.setText(context.getString(R.string.onekey_upgrade_button));
                button.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.action_button_green_bg));
            } else if (downloadCount == items.size()) {
                button.setText(context.getString(R.string.signature_upgrade_cancel));
                button.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.action_button_gray_bg));
            }
        }
    }

    /**
     * Updates the bean that matches a progress broadcast, by an appId other than -1 or by a
     * non-empty package name. It stores the bean's progress and download type and repaints the
     * batch button. Only the first match is handled, because the loop always breaks after it.
     */
    private DownloadProgressListener downloadListener = new DownloadProgressListener() {
        @Override
        public final void onDownloadProgress(int progress, String packageName, int appId,
                int downloadType) {
            if (items != null) {
                for (ListAppBean item : items) {
                    if (appId != -1 && item.getId() == appId
                            || packageName != null && packageName.length() > 0
                            && packageName.equals(item.getPkname())) {
                        item.setTempprogressdata(progress);
                        item.setDownLoadType(downloadType);
                        refreshButton(item.getId(), item.getDownLoadType());
                        // Type 3 removes the bean from items while the for-each is still on it;
                        // the break at the end of this branch leaves the loop before the iterator
                        // is used again, which would fail on the modified list.
                        if (downloadType == 3) {
                            items.remove(item);
                            if (ApkPathHelper.debugMode) {
                                BasicActivity
                                        .showToast(context.getString(R.string.debug_app_installed_toast,
                                                item.getName()), Toast.LENGTH_SHORT);

                                // Sent only in debug mode, after the toast, so the host gets
                                // what=1 for the removed bean.
                                Message msg = new Message();
                                msg.what = 1;
                                UiManager.getInstance().sendMessage(msg, handler);
                                if (items.size() == 0) {
                                    break;
                                }
                            }
                        }
                        // The list is not refreshed while the app detail screen is on top; the
                        // bean keeps the new progress for the next refresh.
                        if (UiManager.getInstance().isAppDetailTop() == false) {
                            notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    };

    /**
     * Clears both lists and unregisters the download listener. Call it when the host is done with
     * the adapter, because the constructor's registration lasts until then.
     */
    public final void release() {
        if (items != null) {
            items.clear();
        }
        if (ignoredItems != null) {
            ignoredItems.clear();
        }
        DownloadAppReceiver.removeListener(downloadListener);
        itemViews.clear();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (items != null) {
            count += items.size();
        }
        if (ignoredItems != null) {
            count += ignoredItems.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        int upgradeItemsCount = 0;
        if (items == null) {
            upgradeItemsCount = 0;
        } else {
            upgradeItemsCount = items.size();
        }
        if (items != null && position < upgradeItemsCount) {
            return items.get(position);
        } else if (ignoredItems != null && ignoredItems.size() > 0) {
            return ignoredItems.get(position - upgradeItemsCount);
        } else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListAppBean itemInfo = (ListAppBean) getItem(position);
        UpdateItemView view = null;
        if (itemInfo != null) {
            // Only newly inflated rows get the click and uninstall listeners and join itemViews;
            // reused rows already carry them.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = (UpdateItemView) inflater.inflate(R.layout.upgrade_list_item, null);
                view.setClickListener(this);
                view.setUninstallListener(uninstallListener);
                itemViews.add(view);
            } else {
                view = (UpdateItemView) convertView;
            }

            int upgradeItemsCount = items != null ? items.size() : 0;
            int ignoredItemsCount = ignoredItems != null ? ignoredItems.size() : 0;

            // The prompt goes on the first ignored row only. With 3 upgradable and 2 ignored rows,
            // position 3 gets both the prompt and the ignore flag, and position 4 gets only the
            // ignore flag. With no ignored beans, both flags stay false.
            boolean showIgnorePrompt = false;
            if (ignoredItems != null && ignoredItems.size() > 0) {
                showIgnorePrompt = upgradeItemsCount == position;
            }

            boolean ignore = false;
            if (ignoredItems != null && ignoredItems.size() > 0) {
                ignore = position >= upgradeItemsCount;
            }

            view.bind(itemInfo, position, showIgnorePrompt, ignoredItemsCount, ignore);
        }
        // The top split is set on every bind, because a recycled view may still show the state of
        // another position.
        if (view != null) {
			if (showHeader && position == 0) {
				view.findViewById(R.id.topsplit).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.topsplit).setVisibility(View.GONE);
			}
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		// The view tag holds the bean, and the R.id.action_btn tag holds the row index; without it
		// position stays -1, so the one-based value becomes 0.
		Object tag = v.getTag();
        Object tmpTag = v.getTag(R.id.action_btn);
        int position = -1;
		if(tmpTag instanceof Integer){
            position = (Integer)tmpTag;
        }
		// A view without a bean tag is ignored entirely, including the refresh at the end.
		if (tag != null) {
			int id = v.getId();
			switch (id) {
                // Row tap: copies the bean's fields and the one-based row into an AppDetailParam
                // and opens the detail screen through UiManager.
                case R.id.item_layout:
                    ListAppBean itemInfo = (ListAppBean) tag;

                    AppDetailParam df = new AppDetailParam();
                    df.setPosition(itemInfo.getId());
                    df.setListIndex(itemInfo.getCatalog());
                    df.setSelectedIndex(itemInfo.getDownLoadType());
                    df.setPageCount(position + 1);
                    df.setPicType(Cache.PIC_TYPE.LOCAL_APP_ICON);
                    df.setIconUrl(itemInfo.getName());
                    df.setFlags(itemInfo.getDownloadRankInt());
                    df.setVersionName(itemInfo.getLastUpdateTime());
                    df.setPackageName(itemInfo.getVersion());
                    df.setDescription("upgradeList");
                    df.setChangelog(itemInfo.getPkname());
                    df.setUpgradeText(String.valueOf(itemInfo.getSize()));
                    df.setCancelText(String.valueOf(itemInfo.getPatchSize2()));
                    df.setBean(itemInfo);

                    // When this activity is hosted inside a parent activity, the detail screen is
                    // started from the parent instead.
                    Activity parent1 = ((Activity) context).getParent();
                    if (path != null) {
                        // The path value is set before startActivity, so the path handed over
                        // already carries it.
                        path.setCurrentPathValue(2);
                    }

                    if (parent1 != null) {
                        UiManager.getInstance().startActivity(1, 1, df, path, parent1);
                    } else {
                        UiManager.getInstance().startActivity(1, 1, df, path, (Activity) context);
                    }
                    SearchItemClickListener.resetClickedPosition();
                    break;
				// detail_btn moves a bean from the ignored list back to the upgrade list, and
				// more_btn does the reverse. Both update the ignore table and the saved upgrade
				// count, then notify the host.
				case R.id.detail_btn:
				case R.id.more_btn:
					itemInfo = (ListAppBean) tag;
					if (id == R.id.detail_btn) {
						if (ignoredItems != null) {
							ignoredItems.remove(itemInfo);
						}
						if (items == null) {
							items = new ArrayList<>(1);
						}
						// The restored bean is appended first, and the sort that follows places
						// it.
						items.add(itemInfo);

						items = AppUpgradeManager2.getInstance().sortUpgradeList(items);

                        // Deletes the package's row through the DEL_IGNORED_APP_BY_PKNAME
                        // statement, so the bean no longer comes back as ignored.
                        DbManager.getInstance().execute("AppDbAdapter.DEL_IGNORED_APP_BY_PKNAME", itemInfo.getPkname(), SQLType.DELETE,
                                "TABLE_NAME_MARKETAPPLIST");
						AppUpgradeManager2.getInstance().saveUpgradeNum(null, true);
					} else {
						// Beans of download type 8 cannot be ignored; returning here also skips
						// the host message and notifyDataSetChanged.
						if (itemInfo.getDownLoadType() == 8) {
							return;
						}
						if (items != null) {
							items.remove(itemInfo);
						}
						if (ignoredItems == null) {
							ignoredItems = new ArrayList<>(1);
						}
						ignoredItems.add(itemInfo);

						AppUpgradeManager2.getInstance().sortUpgradeList(ignoredItems);

                        DbManager.getInstance().execute("AppDbAdapter.INSERT_IGNORED_APP", itemInfo.getPkname(), SQLType.INSERT,
                                "TABLE_NAME_MARKETAPPLIST");

						// A download of type -1 or 0 is deleted when its app is ignored, so it
						// does not keep going for a hidden row.
						if (itemInfo.getDownLoadType() == -1 || itemInfo.getDownLoadType() == 0) {
							AppDownloadManager.getInstance().deleteDownload(itemInfo);
						}

						AppUpgradeManager2.getInstance().saveUpgradeNum(items, false);
					}

                    // what=3 carries true while upgradable rows remain, and false once the list is
                    // empty or null.
                    Message msg = new Message();
					if (items == null || items.size() == 0) {
						msg.what = 3;
						msg.obj = false;
					} else {
						msg.what = 3;
						msg.obj = true;
					}
					UiManager.getInstance().sendMessage(msg, handler);
					// Deselects the moved package in the row selection that all UpdateItemView
					// instances share.
					UpdateItemView.deselectPackage(itemInfo.getPkname());
					break;
                // The result depends on the bean's download type. Before any branch runs, the bean
                // gets path value 11, the row's one-based position and action 5.
                case R.id.action_btn:
				    ListAppBean btnItemInfo = (ListAppBean) tag;

                    if (path != null) {
                        path.setCurrentPathValue(11);
                        btnItemInfo.setTab1(path.getFirstPathKey());
                        btnItemInfo.setPath(path.encodePaths());
                    }
                    // Stores the one-based row, or 0 when the view had no index tag.
                    btnItemInfo.setPosition(position + 1);
                    btnItemInfo.setAction(5);
                    // Type 2: a signature type of 1 or 2 asks for confirmation first. Otherwise
                    // the downloaded APK is installed, and if the install call returns false the
                    // download is started again.
                    if (btnItemInfo.getDownLoadType() == 2) {
                        // 安装
                        if (btnItemInfo.getSignatureType() == 1) {
                            showUpgradeDialog(btnItemInfo, R.string.signature_install_diff_sign_msg,
                                    R.string.signature_install_continue, R.string.signature_install_cancel,
                                    null, null, null, path);
                        } else if (btnItemInfo.getSignatureType() == 2) {
                            showUpgradeDialog(btnItemInfo, R.string.signature_install_same_version_msg,
                                    R.string.signature_install_continue, R.string.signature_install_cancel,
                                    null, null, null, path);
                        } else {
                            if (!AppTaskHelper.installDownloadedApk(context, new InstallInfo(btnItemInfo.getId(),
                                    ApkPathHelper.buildApkPath(btnItemInfo), null))) {
                                AppDownloadManager.getInstance()
                                        .startDownload(btnItemInfo, null, null);
                            }
                        }
                    } else if (btnItemInfo.getDownLoadType() == 3) {
                        if (!AppTaskHelper.launchApp(btnItemInfo.getPkname(), context)) {
                            if (!AppTaskHelper.installDownloadedApk(context, new InstallInfo(btnItemInfo.getId(),
                                    ApkPathHelper.buildApkPath(btnItemInfo), null))) {
                                AppDownloadManager.getInstance()
                                        .startDownload(btnItemInfo, null, null);
                            }
                        }
                    } else {
                        // Type -2 starts a download, or shows a confirmation dialog for signature
                        // types 1 and 2. It then repaints the batch button with state -1, so this
                        // bean counts as downloading either way.
                        if (btnItemInfo.getDownLoadType() == -2) {
                            if (btnItemInfo.getSignatureType() == 1) {
                                showUpgradeDialog(btnItemInfo, R.string.signature_upgrade_diff_sign_msg,
                                        R.string.signature_upgrade_continue, R.string.signature_upgrade_cancel,
                                        null, null, null, path);
                            } else if (btnItemInfo.getSignatureType() == 2) {
                                showUpgradeDialog(btnItemInfo, R.string.signature_upgrade_same_version_msg,
                                        R.string.signature_upgrade_continue, R.string.signature_upgrade_cancel,
                                        null, null, null, path);
                            } else {
                                AppDownloadManager.getInstance().startDownload(btnItemInfo, null,
                                        null);
                            }
                            refreshButton(btnItemInfo.getId(), -1);
                        } else if (btnItemInfo.getDownLoadType() == 0
                                || btnItemInfo.getDownLoadType() == -1) {
                            AppDownloadManager.getInstance().pauseDownload(btnItemInfo);
                            refreshButton(btnItemInfo.getId(), 1);
                        } else if (btnItemInfo.getDownLoadType() == 1
                                || btnItemInfo.getDownLoadType() == -3) {
                            if (btnItemInfo.getDownLoadType() == -3) {
                                KInfocReporter.updateReportAppStatus(btnItemInfo.getId(), 5);
                            }
                            AppDownloadManager.getInstance().startDownload(btnItemInfo, null, null);
                            refreshButton(btnItemInfo.getId(), -1);
                        }
                    }
                    break;
				default:
					break;
			}
			// Refreshes after every tagged click, including the action branches, whose download
			// state changes arrive later through the listener.
			notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = firstVisibleItem;
        UiManager.getInstance().sendMessage(msg, handler);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		boolean enabled = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
		for (ItemStateListener listener : itemViews) {
			listener.setSizeChangeEnabled(enabled);
		}
    }

    /**
     * Affects only rows inflated after this call.
     */
    public final void setUninstallListener(SizeChangeListener listener) {
        uninstallListener = listener;
    }

    /**
     * Forwards to DialogUtil.showUninstallDialog with the path's first key and encoded path, or
     * the string "error" for both when no path is given. Callers in this class pass a message
     * resource followed by the continue and cancel text resources.
     */
    public static void showUpgradeDialog(ListAppBean bean, int title, int message,
                                           int okBtn, AppActionCallback callback,
                                           AnimationParams params, RetryAction retryAction,
                                           MapPath path) {
        if (path != null) {
            DialogUtil.showUninstallDialog(bean, title, message, okBtn, callback, params, path.getFirstPathKey(),
                    path.encodePaths(), retryAction);
        } else {
            DialogUtil.showUninstallDialog(bean, title, message, okBtn, callback, params, "error", "error",
                    retryAction);
        }
    }

    /**
     * getView reads this on each bind, so a change shows only after the list rebinds.
     */
    public final void setShowHeader(boolean noTopEnable) {
        showHeader = noTopEnable;
    }

    /**
     * Runs the one-key upgrade. It skips signature types 1, 2 and 3, tags the other beans with the
     * path and action 5, collects types -2 and 1 for download, and installs type 2 APKs directly.
     * path must be non-null.
     */
    private void downloadAll(Button button) {
        ArrayList<ListAppBean> downloadList = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            ListAppBean listAppBean = items.get(i);
            if (listAppBean.getSignatureType() == 1 ||
                    listAppBean.getSignatureType() == 2 ||
                    listAppBean.getSignatureType() == 3) {
                continue;
            }
            listAppBean.setTab1(path.getFirstPathKey());
            listAppBean.setPath(path.encodePaths());
            listAppBean.setAction(5);
            int downLoadType = listAppBean.getDownLoadType();
            if (downLoadType == -2
                    || downLoadType == 1) {
                downloadList.add(listAppBean);
            } else if (downLoadType == 2) {
                AppTaskHelper.installDownloadedApk(context,
                        new InstallInfo(listAppBean.getId(), ApkPathHelper.buildApkPath(listAppBean), null));
            }
        }
        // Without anything to download, the button is not stored and no report is sent. Otherwise
        // the button is stored so later progress can repaint it.
        if (downloadList.size() > 0) {
            this.button = button;
            // With su present, debug mode off and the root tip preference set, queuing is left to
            // AppInstallDialogHandler, whose onAppsInstalled callback queues the beans and grays
            // the button; otherwise both happen here.
            if (RootAccess.hasSuBinary() && !ApkPathHelper.debugMode
                    && AppPrefs.shouldPopRootTipsOnekey()) {
                new AppInstallDialogHandler(downloadList, this).showInstallDialog();
            } else {
                AppDownloadManager.getInstance().queueDownloads(downloadList);
                button.setText(context.getString(R.string.signature_upgrade_cancel));
                button.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.action_button_gray_bg));
            }
            KInfocReporter.reportOneKeyUpdate(AppManagerActivity.getTabMode(), 2);
        }
    }

    /**
     * Shows a toast when external storage is not mounted, so callers can simply return on false.
     */
    private static boolean isStorageMounted() {
        boolean sdcardExist = false;
        String status = Environment.getExternalStorageState();
        if (status != null && status.equals(Environment.MEDIA_MOUNTED)) {
            sdcardExist = true;
        }
        if (!sdcardExist) {
            BasicActivity.showToast(DaemonApplication.instance.getString(R.string.sdcard_not_available), Toast.LENGTH_SHORT);
        }
        return sdcardExist;
    }

    /**
     * Returns the type from ConnectionChangedReceiver and shows a toast when it is 4; each caller
     * decides which other values to accept.
     */
    private static int getNetworkState() {
        int state = ConnectionChangedReceiver.getNetworkType(DaemonApplication.instance);
        if (state == 4) {
            BasicActivity.showToast(DaemonApplication.instance.getString(R.string.network_not_available), Toast.LENGTH_SHORT);
        }
        return state;
    }

    /**
     * which 0 asks for confirmation of the one-key upgrade, 1 pauses and 2 deletes downloads;
     * button is used only for which 0. Calls within 500 ms of the last accepted one are dropped:
     * with clicks at 1000 ms and 1400 ms only the first runs, and the dropped click does not move
     * lastClickTime.
     */
    public final void onBatchClick(final int which, final Button button) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime <= 500) {
            return;
        }
        lastClickTime = currentTime;
        // An empty list returns after the click time was already recorded, so it still starts a
        // new debounce window.
        if (items == null || items.size() <= 0) {
            return;
        }
        if (which == 0) {
            if (!isStorageMounted()) {
                return;
            }
            final int networkState = getNetworkState();
            // Only network types 0 to 3 continue; type 4 has already produced a toast in
            // getNetworkState.
            if (networkState < 0 || networkState > 3) {
                return;
            }
            Activity activity = UiManager.getInstance().getTopActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            String message;
            int totalPatchSize = 0;
            int numPackages = 0;
            // Every bean gets path value 16 and a freshly encoded path. Only signature types 0 and
            // 4 are counted and add their size minus patch size: a bean of size 10,000,000 with
            // patch size 3,000,000 adds 7,000,000, which StringUtil.toMegabytes converts for
            // display.
            for (int i = 0; i < items.size(); i++) {
                ListAppBean listAppBean = items.get(i);
                path.setCurrentPathValue(16);
                listAppBean.setPath(path.encodePaths());
                if (listAppBean.getSignatureType() == 0
                        || listAppBean.getSignatureType() == 4) {
                    numPackages++;
                    if (listAppBean.getPatchSize() > 0) {
                        totalPatchSize += listAppBean.getSizeInt() - listAppBean.getPatchSize();
                    }
                }
            }
            DialogParams params = new DialogParams();
            params.title = activity.getString(R.string.batch_upgrade_dialog_title);
            // The saving message is used only when the summed difference is positive.
            if (totalPatchSize > 0) {
                message = activity.getString(R.string.batch_upgrade_message_saving, numPackages, StringUtil.toMegabytes(totalPatchSize));
            } else {
                message = activity.getString(R.string.batch_upgrade_message, numPackages);
            }
            params.message = message;
            params.rightText = activity.getString(R.string.dialog_confirm);
            params.leftText = activity.getString(R.string.dialog_cancel);
            // Type 1 comes back to onButtonClick case 1, with the button and the network state
            // carried in the DialogTag2.
            params.rightStyle = new ButtonStyle(Objects.requireNonNull(params));
            DialogUtil.applyButtonStyle(params.rightStyle, activity);
            DialogTag2 tag = new DialogTag2();
            tag.button = button;
            tag.networkType = networkState;
            params.extra = tag;
            params.requestCode = 1;
            DialogUtil.showConfirmDialog(activity, params, this);
        } else {
            // which 1 collects beans of types -1 and 0, and which 2 also collects type 1; both
            // skip signature types 1 to 3. Any other which value collects nothing and only
            // refreshes.
            ArrayList<ListAppBean> selectedList = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                ListAppBean listAppBean = items.get(i);
                path.setCurrentPathValue(16);
                listAppBean.setPath(path.encodePaths());
                if (listAppBean.getSignatureType() == 1 || listAppBean.getSignatureType() == 2
                        || listAppBean.getSignatureType() == 3) {
                    continue;
                }
                if (which == 1 &&
                        (listAppBean.getDownLoadType() == -1 ||
                                listAppBean.getDownLoadType() == 0)) {
                    selectedList.add(listAppBean);
                } else if (which == 2 &&
                        (listAppBean.getDownLoadType() == -1 ||
                                listAppBean.getDownLoadType() == 0 ||
                                listAppBean.getDownLoadType() == 1)) {
                    selectedList.add(listAppBean);
                }
            }
            if (which == 1) {
                AppDownloadManager.getInstance().pauseDownloads(selectedList);
            } else if (which == 2) {
                AppDownloadManager.getInstance().deleteDownloads(selectedList);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Shows a dimmed dialog with pause-all, delete-all and cancel entries. view is the batch
     * button and must be a Button, because both action entries cast it and reset it to the green
     * one-key look.
     */
    public final void showMoreMenu(final View view) {
        final View layout = View.inflate(context, R.layout.upgrade_more_menu, null);
        TextView pauseAllView = (TextView) layout.findViewById(R.id.textview_cancel_all);
        TextView deleteAllView = (TextView) layout.findViewById(R.id.textview_pause);
        TextView cancelView = (TextView) layout.findViewById(R.id.textview_cancel);
        // Only this entry's text is set here; the other entries keep their layout text.
        pauseAllView.setText(context.getString(R.string.more_menu_pause_all));

        final Dialog dialog = new Dialog(context, R.style.more_menu_dialog);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(layout);

        pauseAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Pauses through onBatchClick, so the 500 ms debounce applies; the button is reset
                // and the report is sent even when the pause was dropped.
                onBatchClick(1, null);
                ((Button) view).setText(context.getString(R.string.onekey_upgrade_button));
                ((Button) view).setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.action_button_green_bg));
                AppUpgradeFragment.dialogShowing = false;
                KInfocReporter.reportOneKeyUpdate(AppManagerActivity.getTabMode(), 3);
            }
        });
        deleteAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletes downloads of types -1, 0 and 1 through onBatchClick, with the same
                // debounce, and reports action 4.
                onBatchClick(2, null);

                ((Button) view).setText(context.getString(R.string.onekey_upgrade_button));
                ((Button) view).setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.action_button_green_bg));
                AppUpgradeFragment.dialogShowing = false;
                KInfocReporter.reportOneKeyUpdate(AppManagerActivity.getTabMode(), 4);
            }
        });
        // Cancel only dismisses the dialog and leaves AppUpgradeFragment.dialogShowing untouched.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The container must contain R.id.upgrade_recommend_update_all. Without it button stays null
     * and refreshButton does nothing.
     */
    public final void bindContainer(ViewGroup parent) {
        this.container = parent;
        button = (Button) parent.findViewById(R.id.upgrade_recommend_update_all);
    }

    /**
     * Runs the one-key upgrade without a confirmation dialog, and only on network type 3; every
     * other type returns, after getNetworkState's toast when the type is 4.
     */
    public final void onUpdateAllClick(Button button) {
        if (items == null || items.size() <= 0) {
            return;
        }
        if (!isStorageMounted()) {
            return;
        }
        final int networkState = getNetworkState();
        if (networkState != 3) {
            return;
        }
        downloadAll(button);
    }

    @Override
    public final void onButtonClick(DialogUtil.ClickButton clickButton, Object tag, int id) {
        switch (id) {
            case 1:
                if (tag instanceof DialogTag2) {
                    DialogTag2 dialogTag = (DialogTag2) tag;
                    int networkState = dialogTag.networkType;
                    Button button = dialogTag.button;
                    switch (clickButton) {
                        case left:
                            AppUpgradeFragment.dialogShowing = false;
                            break;
                        case right:
                            // On network types 1 and 2, a second dialog is needed when any bean
                            // has a download type other than 2 or 3; otherwise downloadAll runs
                            // directly.
                            if (networkState == 1
                                    || networkState == 2) {
                                boolean needConfirm = false;
                                if (items != null) {
                                    for (int item = 0; item < items.size(); item++) {
                                        int downLoadType = items.get(item)
                                                .getDownLoadType();
                                        if (downLoadType != 3
                                                && downLoadType != 2) {
                                            needConfirm = true;
                                            break;
                                        }
                                    }
                                }

                                if (needConfirm) {
                                    Activity topActivity = UiManager.getInstance()
                                            .getTopActivity();
                                    // Without a usable top activity, nothing is shown and nothing
                                    // downloads, because the return below still runs.
                                    if (topActivity != null && !topActivity.isFinishing()) {
                                        ArrayList<ListAppBean> list = items;

                                        double needSize = 0;

                                        if (list != null && list.size() > 0) {
                                            for (ListAppBean item : list) {
                                                int state = item.getDownLoadType();
                                                if (state == -2
                                                        || state == 1) {
                                                    needSize += item.getNeedDownloadSize();
                                                }
                                            }
                                        }
                                        // Rounds to one decimal for the message: 12.345 times ten
                                        // is 123.45, which rounds to 123, giving 12.3.
                                        needSize = Math.round(needSize * 10) / 10.0;

                                        DialogParams params = new DialogParams();
                                        params.message = topActivity.getString(R.string.mobile_data_upgrade_message, needSize);
                                        params.extra = button;
                                        params.leftText = topActivity.getString(R.string.mobile_data_wait_wifi);
                                        params.rightText = topActivity.getString(R.string.mobile_data_download_now);
                                        // Request code 2, with the Button as extra, routes the
                                        // user's choice back to case 2.
                                        params.requestCode = 2;
                                        DialogUtil.showConfirmDialog(topActivity,
                                                params, this);
                                    }
                                    return;
                                }
                            }
                            // Reached directly for network types other than 1 and 2, or when every
                            // bean is already of type 2 or 3.
                            downloadAll(button);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 2:
                if (tag instanceof Button) {
                    Button button = (Button) tag;
                    switch (clickButton) {
                        // Wait for Wi-Fi: beans of types -2 and 1, skipping signature types 1 to
                        // 3, go to addDownloads rather than queueDownloads, and a toast shows how
                        // many were added.
                        case left: {
                            ArrayList<ListAppBean> selectedList = new ArrayList<>();
                            for (int i = 0; i < items.size(); i++) {
                                ListAppBean listAppBean = items.get(i);
                                if (listAppBean.getSignatureType() == 1
                                        || listAppBean.getSignatureType() == 2
                                        || listAppBean.getSignatureType() == 3) {
                                    continue;
                                }
                                listAppBean.setTab1(path.getFirstPathKey());
                                listAppBean.setPath(path.encodePaths());
                                listAppBean.setAction(5);
                                int downLoadType = listAppBean.getDownLoadType();
                                if (downLoadType == -2
                                        || downLoadType == 1) {
                                    selectedList.add(listAppBean);
                                }
                            }
                            if (selectedList.size() > 0) {
                                AppDownloadManager.getInstance().addDownloads(selectedList);
                                Toast.makeText(
                                        context,
                                        context.getString(R.string.queued_for_wifi_toast, selectedList.size()),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                        // Download now: allows mobile downloads, then repeats downloadAll's
                        // selection and install steps. Unlike downloadAll, the button is grayed
                        // here even when the root dialog takes over the queuing.
                        case right:
                            AppDownloadManager.getInstance().setMobileDownloadAllowed(true);
                            if (items != null) {
                                ArrayList<ListAppBean> downloadList = new ArrayList<>();
                                for (int i = 0; i < items.size(); i++) {
                                    ListAppBean listAppBean = items.get(i);
                                    if (listAppBean.getSignatureType() == 1 ||
                                            listAppBean.getSignatureType() == 2 ||
                                            listAppBean.getSignatureType() == 3) {
                                        continue;
                                    }
                                    listAppBean.setTab1(path.getFirstPathKey());
                                    listAppBean.setPath(path.encodePaths());
                                    listAppBean.setAction(5);
                                    int downLoadType = listAppBean.getDownLoadType();
                                    if (downLoadType == -2
                                            || downLoadType == 1) {
                                        downloadList.add(listAppBean);
                                    } else if (downLoadType == 2) {
                                        AppTaskHelper.installDownloadedApk(context,
                                                new InstallInfo(listAppBean.getId(),
                                                        ApkPathHelper.buildApkPath(listAppBean), null));
                                    }
                                }
                                // The report, the stored button and the gray style change only
                                // when something was to be downloaded.
                                if (downloadList.size() > 0) {
                                    if (RootAccess.hasSuBinary() &&
                                            !ApkPathHelper.debugMode && AppPrefs.shouldPopRootTipsOnekey()) {
                                        new AppInstallDialogHandler(downloadList, this).showInstallDialog();
                                    } else {
                                        AppDownloadManager.getInstance().queueDownloads(downloadList);
                                    }
                                    KInfocReporter.reportOneKeyUpdate(AppManagerActivity.getTabMode(), 2);
                                    this.button = button;
                                    button.setText(context.getString(R.string.signature_upgrade_cancel));
                                    button.setBackgroundDrawable(context.getResources().getDrawable(
                                            R.drawable.action_button_gray_bg));
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the passed lists themselves, not copies, so the row moves done in onClick change
     * them; either list may be null.
     */
    public final void setData(ArrayList<ListAppBean> upgradeItems, ArrayList<ListAppBean> ignoredItems) {
        this.items = upgradeItems;
        this.ignoredItems = ignoredItems;
        notifyDataSetChanged();
    }

    @Override
    public final void onAppsInstalled(ArrayList<ListAppBean> beans) {
        AppDownloadManager.getInstance().queueDownloads(beans);
        notifyDataSetChanged();
        // Update Button
        if (button != null) {
            button.setText(context.getString(R.string.signature_upgrade_cancel));
            button.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.action_button_gray_bg));
        }
    }

    @Override
    public final void onAppInstalled(ListAppBean bean, AppActionCallback actionCallback, AnimationParams params) {
    }
}
