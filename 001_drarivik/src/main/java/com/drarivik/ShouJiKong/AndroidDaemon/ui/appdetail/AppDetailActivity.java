/*
 * Shows the detail page for one app and drives its download, upgrade, install and open actions
 * from a single ListAppBean state held in listBean. onCreate binds the views and prefills them
 * from the AppDetailParam extras. onResume sends the detail request, and onResult passes a
 * successful response to showAppState, which copies the AppBean fields into listBean, merges the
 * upgrade check and saved download records, and then asks for related apps. Download events arrive
 * through onDownloadProgress and the per-download listener, and updateButtons turns listBean's
 * download type and signature type into the button, state row and progress bar. The static
 * pendingAutoDownload flag, armed by requestAutoDownload, is checked once through a UI message
 * after the detail has loaded.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.IMicroService.device.DeviceInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppTaskHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CountFormatter;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.ButtonStyle;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.DialogParams;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.db.PushPreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ItemInfoBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.RequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomProgressBarByNum;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomTextView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchItemClickListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeAdapter;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.common.kinfoc.Path;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Registers itself with DownloadAppReceiver in onCreate and unregisters in onDestroy. As
 * ResponseListener it receives the detail and related-apps results in onResult. As MessageCallback
 * it handles the auto-download check message and related-app lists in handle().
 */
public class AppDetailActivity extends BasicActivity implements DownloadProgressListener, ResponseListener, MessageCallback
{

    private final String tag = AppDetailActivity.class.getSimpleName();

    private final boolean resumeEnabled = true;
    private final boolean cancelled = false;
    /**
     * Shows download progress as its secondary progress. In patch mode its primary progress is
     * fixed at patchPercent, the share of the full size that the patch skips.
     */
    CustomProgressBarByNum progressBar;

    /**
     * Taken from params.getPosition() in onCreate. It matches download records, keys the icon, and
     * is the id sent in both the detail and related-apps requests.
     */
    private int appId;
    /**
     * Set only after a successful detail result. While it is false, onResume sends the request
     * again; once it is true, onResume queues the auto-download check instead.
     */
    private boolean detailLoaded = false;
    /**
     * Static so a caller can arm it before this page exists; 1 means armed. handle() clears it on
     * the first auto-download check, whether or not a download starts.
     */
    private static int pendingAutoDownload = 0;
    /**
     * Starts as an empty bean and is replaced by the detail response in showAppState.
     */
    private AppBean appBean = new AppBean();
    private final int pageSize = 10;
    /**
     * Holds the state that the buttons and click handlers read: download type, signature type,
     * upgrade flag, sizes and progress. onCreate may replace it with a copy of the bean passed in
     * params.
     */
    public ListAppBean listBean = new ListAppBean();
    /**
     * -1 means no list index was passed. showAppState copies it into listBean only when it is 0 or
     * more.
     */
    private int catalog = -1;
    /**
     * Created only when the response carries tags. onResume refreshes it and onDestroy destroys
     * it.
     */
    ScreenshotGallery screenshotLoader;
    private RelativeLayout stateLayout = null;
    /**
     * Tap target over the state row. It pauses a running or waiting download and resumes a paused
     * one. updateButtons makes it unclickable only in the waiting state (-1).
     */
    RelativeLayout clickArea = null;
    /**
     * Shows current/total MB. In patch mode it shows the patch sizes instead of the full ones.
     */
    TextView progressText = null;

    /**
     * Shows AppDownloadManager.speedText. updateButtons hides it on every call, and
     * showWaitingState shows it again.
     */
    private TextView statusText = null;
    /**
     * showWaitingState compares its text with waitingText to decide whether to re-apply the
     * downloading row.
     */
    private TextView stateText = null;
    private ImageView stateIcon = null;
    /**
     * Looked up again in bindDownloadInfo, so downloadListener goes on the record found at that
     * moment.
     */
    private DownloadInfo downloadInfo = null;

    /**
     * 记录上次点击时间,避免无意义的快速点击
     */
    long lastClickTime = 0;

    /**
     * 升级文本
     */
    private TextView upgradeHint;

    /**
     * 返回键
     */
    ImageButton backButton;

    /**
     * 返回键文本
     */
    private TextView backText;
    /**
     * Shown only for upgrades with signature type 1 or 2 while the button offers download (-2) or
     * install (2).
     */
    private ImageView upgradeTag;

    /**
     * 详情
     */
    private View contentView;

    /**
     * 详情Loading布局
     */
    private View loadingView;

    /**
     * 详情错误布局
     */
    private View errorView;

    /**
     * 详情底下的布局
     */
    private View detailsView;

    /**
     * 图标
     */
    private AppIconImageView iconView;

    /**
     * 图标小标签
     */
    private ImageView tagIcon;

    /**
     * 下载更新按钮
     */
    private View downloadButton;

    /**
     * 下载更新按钮文字
     */
    private TextView downloadText;
    /**
     * The patch views are filled only in signature type 4 mode. In every other mode updateButtons
     * hides patchLayout.
     */
    private TextView patchSizeText;
    private TextView patchSizeTotal;
    private LinearLayout patchLayout;
    /**
     * Computed in updateButtons for patch mode. updatePatchProgress adds the download progress on
     * top of it.
     */
    private int patchPercent = 0;
    private TextView nameText;

    /**
     * 评价
     */
    private TextView sizeText;

    /**
     * 作者
     */
    private TextView developerText;

    /**
     * 版本
     */
    private TextView versionText;

    /**
     * 类别
     */
    private TextView categoryText;

    /**
     * 简介文本
     */
    CustomTextView introText;

    /**
     * 简介文本布局
     */
    private View introLayout;

    /**
     * 更新记录文本
     */
    TextView summaryText;

    /**
     * 更新布局
     */
    private View summaryLayout;

    /**
     * 截图容器
     */
    private LinearLayout screenshotContainer;
    ScrollView scrollView;

    /**
     * 简介展开图标
     */
    ImageView introExpandIcon;

    /**
     * 更新展开图标
     */
    ImageView summaryExpandIcon;

    /**
     * 简介展开文本
     */
    TextView introExpandText;

    /**
     * 更新展开文本
     */
    TextView summaryExpandText;

    /**
     * 简介中是否点击了链接
     */
    boolean linkTapped = false;
    /**
     * sizeLayout and the two labels below it carry the two-part size text of the patch upgrade
     * button. updateButtons hides all three first and shows them only in that case.
     */
    private View sizeLayout;
    private TextView patchSizeLabel;
    private TextView fullSizeLabel;
    /**
     * Both values are set through setPatchSizes. patchSizeMb goes into the first size label and
     * the brackets of the plain download and upgrade labels; fullSizeMb goes into the second label
     * of the patch button. A blank value drops the size from the label.
     */
    private String patchSizeMb;
    private String fullSizeMb;
    /**
     * Hidden in onCreate and shown only when handle() receives a non-empty related-apps list.
     */
    private View relatedLayout;

    /**
     * 相关应用
     */
    private GridView relatedGrid;

    /**
     * 适配器
     */
    private RecommendAdapter relatedAdapter;

    /**
     * 过滤相关应用
     */
    private InstalledAppFilterThread relatedLoader;

    /**
     * 正在等待的文字提示
     */
    private String waitingText;
    /**
     * Tapping it deletes the download. updateButtons re-enables it and clickArea afterwards.
     */
    RelativeLayout actionLayout;
    /**
     * Cast from extraData in onCreate. It supplies the app id, list index, initial download type,
     * cached icon key, prefilled texts and sizes.
     */
    private AppDetailParam params;

    /**
     * 下载监听接口
     */
    com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener downloadListener = new com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener()
    {
        // Ignores progress for any app id other than listBean's. The value is stored in listBean
        // first and then sent in msg.what through UiManager to messageHandler, which updates the
        // views.
        @Override
        public void onProgress(final int downloadAppId, final int one)
        {
            if (downloadAppId == listBean.getId())
            {
                listBean.setTempprogressdata(one);
                final Message msg = new Message();
                msg.what = one;
                UiManager.getInstance().sendMessage(msg, messageHandler);
            }
        }
    };

    /**
     * 处理下载进度消息
     */
    MessageCallback messageHandler = new MessageCallback()
    {
        // In patch mode (signature type 4), the secondary progress is recomputed from patchPercent
        // and the stored progress, so msg.what is not used. Otherwise msg.what is the progress
        // itself. Both paths end by showing the speed text.
        @Override
        public void handle(final Message msg)
        {
            if (listBean.getSignatureType() == 4)
            {
                updatePatchProgress();
                progressText.setText(listBean.getPatchCurSize() + "M/" + listBean.getPatchSize2() + "M");
            }
            else
            {
                progressBar.setSecondaryProgress(msg.what);
                progressText.setText(listBean.getCurSize() + "M/" + listBean.getSize() + "M");
            }
            showWaitingState();
        }
    };
    /**
     * Keeps the section layout and its grid in the same visibility. onCreate calls it with GONE,
     * and handle() calls it according to the list size.
     */
    private void setRelatedVisibility(final int visibility)
    {
        relatedLayout.setVisibility(visibility);
        relatedGrid.setVisibility(visibility);
    }

    /**
     * 加载状态
     */
    private void showAppState(final int state, final Object data)
    {
        // State 1 shows the error layout, 0 fills the page from a successful detail response, and
        // 3 decides whether the expand rows are needed. Any other value does nothing.
        switch (state)
        {
            case 1:
                // A failed detail request replaces the loading view with the error layout,
                // whatever its visibility was before.
                if (errorView != null)
                {
                    loadingView.setVisibility(View.INVISIBLE);
                    errorView.setVisibility(View.VISIBLE);
                    ((ImageView)errorView.findViewById(R.id.error_img)).setBackgroundResource(R.drawable.detail_load_error_icon);
                    ((TextView)errorView.findViewById(R.id.error_text)).setText(R.string.detail_load_failed);
                    contentView.setVisibility(View.INVISIBLE);
                    downloadButton.setVisibility(View.GONE);
                }
                break;
            case 0:
                if (data != null)
                {
                    // The response replaces appBean. Its download count is overwritten with appId,
                    // which loadIcon then uses as both the view id and the image key.
                    appBean = (AppBean)data;
                    appBean.setDownloadCount(appId);
                    // The lines below copy response fields into listBean through the getter/setter
                    // pairs shown; for example, the list name comes from getPackageName and pkname
                    // from getAppId. The buttons and click handlers read only the listBean side.
                    listBean.setId(appId);
                    if (catalog >= 0)
                    {
                        listBean.setCatalog(catalog);
                    }
                    listBean.setName(appBean.getPackageName());
                    // Appends the name to the current path step in brackets, so a step named X
                    // becomes X(Name).
                    if (mapPath != null)
                    {
                        mapPath.getCurrentPath().setName(mapPath.getCurrentPath().getName() + "(" + appBean.getPackageName() + ")");
                    }
                    listBean.setPkname(appBean.getAppId());
                    listBean.setMarketname(appBean.getDownloadUrl());
                    listBean.setSignatureSha1(appBean.getInstalledVersion());
                    listBean.setOfficialSigSha1(appBean.getLatestVersion());
                    listBean.setDownloadUrl(appBean.getCrc());
                    listBean.setVersion(appBean.getVersionName());
                    listBean.setVersioncode(appBean.getInstalls());
                    listBean.setmMinsdkVersion((short)appBean.getVersionCode());
                    if (mapPath != null)
                    {
                        listBean.setTab1(mapPath.getFirstPathKey());
                        listBean.setPath(mapPath.encodePaths());
                    }
                    // The position is taken from params.getPageCount().
                    listBean.setPosition(params.getPageCount());
                    Logger.debug(tag, "appBean.getLogoUrl():" + appBean.getApkUrl());
                    listBean.setLogoUrl(appBean.getApkUrl());
                    listBean.setmMarketAppId(appBean.getMinSdk());
                    // Compares the listing with the bean AppUpgradeManager2 holds for the same
                    // pkname. This sets the upgrade flag and signature type that later decide the
                    // button label and the confirmation dialogs.
                    if (AppUpgradeManager2.getInstance().isHasApp(listBean.getPkname()))
                    {
                        final ListAppBean bean = AppUpgradeManager2.getInstance().getAppBean(listBean.getPkname());
                        if (bean != null && bean.getSignatureSha1() != null)
                        {
                            // Same signature: it is an upgrade when the listing has a higher
                            // versioncode, or an equal one with a version string that sorts later.
                            // Codes 5 and 6 upgrade; codes 5 and 5 with "1.2" against "1.10" also
                            // upgrade, because compareTo compares characters and '2' > '1'.
                            // Otherwise download type 3 shows the open button.
                            if (bean.getSignatureSha1().equals(listBean.getSignatureSha1()))
                            {
                                if (bean.getVersioncode() < listBean.getVersioncode() || bean.getVersioncode() == listBean.getVersioncode() && listBean.getVersion().compareTo(bean.getVersion()) > 0)
                                {
                                    listBean.setUpgradeListbean(true);
                                    listBean.setSignatureType(0);
                                    AppUpgradeManager2.getInstance().syncUpgradeState(listBean);
                                }
                                else
                                {
                                    listBean.setDownLoadType(3);
                                    listBean.setUpgradeListbean(false);
                                }
                            }
                            else if (!bean.getIsSysApp() && listBean.getCatalog() != 2 && listBean.getVersioncode() > bean.getVersioncode())
                            {
                                listBean.setUpgradeListbean(true);
                                listBean.setSignatureType(1);
                                if (listBean.getSignatureSha1() != null)
                                {
                                    if (listBean.getSignatureSha1().equals(listBean.getOfficialSigSha1()))
                                    {
                                        listBean.setSignatureType(2);
                                    }
                                }
                            }
                            else
                            {
                                // Every remaining case shows the open button and marks signature
                                // type 3, which no click branch treats as an upgrade.
                                listBean.setSignatureType(3);
                                listBean.setDownLoadType(3);
                                listBean.setUpgradeListbean(false);
                            }
                        }
                    }
                  //下载的状态
                    final ArrayList beanList = (ArrayList)DbManager.getInstance().execute("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP",
                            null,
                            SQLType.QUERY,
                            "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                    // Saved download records for this app id override the download type chosen
                    // above.
                    if (beanList != null)
                    {
                        for (int i = 0; i < beanList.size(); i++)
                        {
                            final DownloadInfo bean = (DownloadInfo)beanList.get(i);
                            if (listBean.getId() == bean.getAppid())
                            {
                                // A record in state 3 while the listing is an upgrade counts as
                                // not downloaded (-2, progress 0), so the upgrade button shows.
                                // continue stops that record's state from overriding this.
                                if (bean.getDownloadstate() == 3 && listBean.isUpgradeListbean())
                                {
                                    listBean.setDownLoadType(-2);
                                    listBean.setTempprogressdata(0);
                                    continue;
                                }
                                listBean.setDownLoadType(bean.getDownloadstate());
                                // A selectedIndex of 8 from params forces type 8, which
                                // updateButtons shows as installing.
                                if (params.getSelectedIndex() == 8)
                                {
                                    listBean.setDownLoadType(8);
                                }
                                listBean.setTempprogressdata(bean.getProgress());
                            }
                        }
                    }
                    KInfocReporter.reportAppDownload(listBean, mapPath);
                    // The size is set after the report call and before the progress bar and button
                    // labels read it.
                    listBean.setSize(appBean.getFileSize());
                    progressBar.setAppBean(listBean);
                    progressBar.setNumberView(progressText);
                    // The image URL is built from getApkUrl and getTitle; loadIcon falls back to
                    // cached or placeholder icons when the image is not ready.
                    loadIcon(iconView, BitmapUtil.buildImageUrl(appBean.getApkUrl(), appBean.getTitle()), appBean);
                    if (appBean != null)
                    {
                        if (StringUtil.isBlank(appBean.getDescription()))
                        {
                            tagIcon.setVisibility(View.GONE);
                        }
                        else
                        {
                            // The description is parsed as an int. 1 and 2 pick a tag drawable, 0
                            // hides the tag, and any other number leaves the tag as it was.
                            switch (Integer.parseInt(appBean.getDescription()))
                            {
                                case 0:
                                    tagIcon.setVisibility(View.GONE);
                                    break;
                                case 1:
                                    tagIcon.setVisibility(View.VISIBLE);
                                    tagIcon.setBackgroundResource(R.drawable.detail_tag_icon_1);
                                    break;
                                case 2:
                                    tagIcon.setVisibility(View.VISIBLE);
                                    tagIcon.setBackgroundResource(R.drawable.detail_tag_icon_2);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    final String nameString = appBean.getPackageName();
                    // While the tag is visible, names longer than 10 characters are cut:
                    // "ABCDEFGHIJKL" becomes "ABCDEFGHIJ...".
                    nameText.setText(tagIcon.getVisibility() == View.VISIBLE && !StringUtil.isBlank(nameString) && nameString.length() > 10
                            ? nameString.substring(0, 10) + "..."
                            : nameString);
                    sizeText.setText(CountFormatter.formatCount(getApplicationContext(), appBean.getRating(), 0));
                    if (appBean.getTags() != null && appBean.getTags().length > 0)
                    {
                        // The container is emptied before the gallery adds its views, so another
                        // response does not stack screenshots on the old ones.
                        screenshotContainer.removeAllViews();
                        screenshotLoader = new ScreenshotGallery(screenshotContainer, this, appBean);
                        screenshotLoader.addScreenshots();
                    }
                    if (!appBean.isUpToDate())
                    {
                        findViewById(R.id.up_time_text).setVisibility(View.GONE);
                    }
                    scrollView.setVerticalScrollBarEnabled(false);
                    scrollView.setFadingEdgeLength(0);
                    developerText.setText(appBean.getReleaseNotes());
                    versionText.setText(" " + appBean.getVersionName());
                    categoryText.setText(" " + appBean.getReleaseDate());
                    // showDescription runs before showAppState(3) below, so the intro line count
                    // is measured on the new text.
                    showDescription();
                    // Binds the progress bar to the merged listBean and redraws the buttons for
                    // its download type.
                    refreshProgress();
                    contentView.setVisibility(View.VISIBLE);
                    detailsView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.INVISIBLE);
                    errorView.setVisibility(View.INVISIBLE);
                    // An empty change log hides its expand row. Otherwise the text is decoded
                    // twice, so escaped markup such as &lt;b&gt;x&lt;/b&gt; first becomes <b>x</b>
                    // and then renders as bold.
                    if (appBean.getChangeLog().equals(""))
                    {
                        summaryText.setText(R.string.detail_no_change_log);
                        findViewById(R.id.summary_expand_layout).setVisibility(View.GONE);
                    }
                    else
                    {
                        summaryText.setText(Html.fromHtml(Html.fromHtml(appBean.getChangeLog()).toString()));
                    }
                    // Runs after both the intro and change-log texts are set, so both line counts
                    // are current.
                    showAppState(3, null);
                    // The first value is stored as patchSizeMb and the second as fullSizeMb;
                    // updateButtons below reads them for the labels.
                    setPatchSizes(String.valueOf(appBean.getFileSizeMb()), String.valueOf(listBean.getPatchSize2()));
                    updateButtons();
                    // Sends request 28 with the app id and rows 20. onResult passes a non-empty
                    // list from that request to showRelatedApps.
                    final HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", appId);
                    map.put("rows", 20);
                    RequestManager.getInstance().requestWithParams(getPageId(), this, 28, map);
                    // Queues the auto-download check now that listBean has its final download
                    // type.
                    final Message msg = new Message();
                    msg.what = 10000;
                    UiManager.getInstance().sendMessage(msg, this);
                }
                break;
            case 3:
                // Line counts are read in posted runnables, so they run after this call returns
                // and the text set in case 0 has been laid out. More than two lines shows the
                // expand row; otherwise it is hidden.
                introText.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (introText.getLineCount() > 2)
                        {
                            findViewById(R.id.app_intro_expand_layout).setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            findViewById(R.id.app_intro_expand_layout).setVisibility(View.GONE);
                        }
                    }
                });
                summaryText.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (summaryText.getLineCount() > 2)
                        {
                            findViewById(R.id.summary_expand_layout).setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            findViewById(R.id.summary_expand_layout).setVisibility(View.GONE);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 加载关联应用
     */
    private void showRelatedApps(final int state, final ArrayList<ItemInfoBean> result)
    {
        // Only state 0 acts: it starts an InstalledAppFilterThread on the list, with this activity
        // passed for both trailing arguments. State 1 from failed requests leaves the section
        // hidden.
        switch (state)
        {
            case 0:
                relatedLoader = new InstalledAppFilterThread(result, this, this);
                relatedLoader.start();
                break;
            default:
                break;
        }
    }

    /**
     * 标记详情页在WiFi下自动开始下载
     */
    public static void requestAutoDownload()
    {
        // Arms the flag that handle() checks. It stays armed across pages until the next check
        // clears it.
        AppDetailActivity.pendingAutoDownload = 1;
    }

    /**
     * 加载图标
     */
    private void loadIcon(final AppIconImageView iconView, final String url, final AppBean app)
    {
        // Does nothing when the view, URL or app is missing.
        if (iconView != null && !TextUtils.isEmpty(url) && app != null)
        {
            // Images load when the image preference is on or the network type is neither 1 nor 2.
            // Otherwise the no-image placeholder is used.
            if (AppPrefs.isImgDisplay() || ConnectionChangedReceiver.networkType != 1 && ConnectionChangedReceiver.networkType != 2)
            {
                // The view id and the load key both use getDownloadCount, which showAppState set
                // to appId.
                iconView.setId(app.getDownloadCount());
                final AppDetailImageCallback callback = new AppDetailImageCallback(this, iconView, app);
                final CachedBitmap cachedBitmapBean = ImageLoader.getInstance().loadImageById(this.getPageId(),
                        url,
                        app.getDownloadCount(),
                        Cache.PIC_TYPE.APP_LIST_SMALL,
                        callback,
                        true);
                // A cache hit is shown at once. On a miss the callback fills the view later;
                // meanwhile the icon cached by the launching list is shown, looked up the same way
                // as in onCreate.
                if (cachedBitmapBean != null)
                {
                    Logger.debug(tag, "load in cache!");
                    iconView.setCachedBitmap(app.getDownloadCount(), cachedBitmapBean, this.getPageId());
                }
                else
                {
                    Logger.debug(tag, "load in network ,set default icon!");
                    if (params != null)
                    {
                        final Cache.PIC_TYPE picType = params.getPicType();
                        if (appId > 0 && picType != null)
                        {
                            CachedBitmap bean = null;
                            if ("upgradeList".equals(params.getDescription()))
                            {
                                bean = Cache.get(Cache.PIC_TYPE.LOCAL_APP_ICON, params.getChangelog());
                            }
                            else
                            {
                                bean = Cache.get(picType, String.valueOf(appId));
                            }
                            if (bean != null)
                            {
                                this.iconView.setCachedBitmap(appId, bean, this.getPageId());
                            }
                        }
                    }
                    else
                    {
                        // Without params, only the loading drawable shows until the callback
                        // arrives.
                        iconView.setImageResource(R.drawable.detail_icon_loading);
                    }
                }
            }
            else
            {
                iconView.setImageResource(R.drawable.app_icon_no_image);
                Logger.debug(tag, "net is 2g or 3g ,don't load image!");
            }
        }

    }

    /**
     * 记录按钮上显示的两个大小（MB）
     */
    private void setPatchSizes(final String patch, final String full)
    {
        // Only stores the values; updateButtons reads them on its next run.
        patchSizeMb = patch;
        fullSizeMb = full;
    }

    /**
     * 刷新进度
     */
    private void refreshProgress()
    {
        // Rebinds the bar to the current listBean, which onCreate may have replaced, before
        // redrawing the buttons.
        progressBar.setAppBean(this.listBean);
        updateButtons();
    }

    /**
     * 更新按钮
     */
    private void updateButtons()
    {
        // Resets the size labels, speed text and tap state first, so each branch below starts from
        // the same base. At most one branch matches the download type, and a type with no branch
        // keeps the previous label.
        sizeLayout.setVisibility(View.GONE);
        patchSizeLabel.setVisibility(View.GONE);
        fullSizeLabel.setVisibility(View.GONE);
        statusText.setVisibility(View.INVISIBLE);
        clickArea.setClickable(true);
        // Type 3: open button.
        if (listBean.getDownLoadType() == 3)
        {
            downloadText.setText(getString(R.string.detail_button_open));
            downloadButton.setBackgroundResource(R.drawable.action_button_green_bg);
            stateLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
        }
        else if (listBean.getDownLoadType() == 1 || listBean.getDownLoadType() == -3)
        {
            // Types 1 and -3: a paused state row replaces the button, and clickArea resumes from
            // here.
            stateText.setText(getString(R.string.detail_state_paused));
            downloadButton.setBackgroundResource(R.drawable.action_button_green_bg);
            stateLayout.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
            stateIcon.setImageResource(R.drawable.state_icon_paused);
        }
        else if (listBean.getDownLoadType() == -1)
        {
            // Type -1: waiting row, and clickArea ignores taps.
            stateText.setText(getString(R.string.detail_state_waiting));
            stateLayout.setVisibility(View.VISIBLE);
            stateIcon.setImageResource(R.drawable.state_icon_waiting);
            downloadButton.setVisibility(View.GONE);
            clickArea.setClickable(false);
        }
        else if (listBean.getDownLoadType() == -2)
        {
            // Type -2: download button whose label depends on the upgrade flag and on patch mode.
            if (listBean.isUpgradeListbean())
            {
                // Patch upgrade (signature type 4): when fullSizeMb is set, the label ends in an
                // opening bracket and the two size labels follow. For example, sizes 12.5 and 3.2
                // read label（ 12.5M   3.2M）.
                if (listBean.getSignatureType() == 4)
                {
                    if (StringUtil.isBlank(fullSizeMb))
                    {
                        downloadText.setText(getString(R.string.detail_button_patch_upgrade));
                    }
                    else
                    {
                        downloadText.setText(getString(R.string.detail_button_patch_upgrade) + "（");
                        patchSizeLabel.setText(patchSizeMb + "M");
                        fullSizeLabel.setText("  " + fullSizeMb + "M）");
                        sizeLayout.setVisibility(View.VISIBLE);
                        patchSizeLabel.setVisibility(View.VISIBLE);
                        fullSizeLabel.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    // Other upgrades, and plain downloads below, add patchSizeMb in brackets when
                    // it is set, e.g. label（12.5M）.
                    if (StringUtil.isBlank(patchSizeMb))
                    {
                        downloadText.setText(getString(R.string.detail_button_upgrade));
                    }
                    else
                    {
                        downloadText.setText(getString(R.string.detail_button_upgrade) + "（" + patchSizeMb + "M）");
                    }
                }
                downloadButton.setBackgroundResource(R.drawable.action_button_green_bg);
            }
            else
            {
                if (StringUtil.isBlank(patchSizeMb))
                {
                    downloadText.setText(getString(R.string.detail_button_download));
                }
                else
                {
                    downloadText.setText(getString(R.string.detail_button_download) + "（" + patchSizeMb + "M）");
                }
                downloadButton.setBackgroundResource(R.drawable.action_button_green_bg);
            }
            stateLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
        }
        else if (listBean.getDownLoadType() == 0)
        {
            // Type 0: downloading row; showWaitingState adds the speed text.
            stateText.setText(R.string.detail_state_downloading);
            stateLayout.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
            stateIcon.setImageResource(R.drawable.state_icon_downloading);
            showWaitingState();
        }
        else if (listBean.getDownLoadType() == 2)
        {
            // Type 2: install button with listBean's size in brackets.
            downloadText.setText(getString(R.string.detail_button_install) + "（" + listBean.getSize() + "M）");
            downloadButton.setBackgroundResource(R.drawable.action_button_green_bg);
            stateLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
        }
        else if (listBean.getDownLoadType() == 8)
        {
            // Type 8: installing label on a button with no background.
            downloadButton.setBackgroundDrawable(null);
            downloadText.setText(R.string.detail_button_installing);
            stateLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
        }
        else if (listBean.getDownLoadType() == 7)
        {
            // Type 7 is drawn like type 2 and then stored as 2, so later clicks and refreshes take
            // the install path.
            downloadButton.setBackgroundResource(R.drawable.action_button_green_bg);
            downloadText.setText(getString(R.string.detail_button_install) + "（" + listBean.getSize() + "M）");
            stateLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            listBean.setDownLoadType(2);
        }
        if (listBean.isUpgradeListbean()
                && (listBean.getSignatureType() == 1 || listBean.getSignatureType() == 2)
                && (listBean.getDownLoadType() == -2 || listBean.getDownLoadType() == 2))
        {
            upgradeTag.setVisibility(View.VISIBLE);
        }
        else
        {
            upgradeTag.setVisibility(View.GONE);
        }
        upgradeHint.setText(R.string.dialog_confirm);
        // Re-enables the two tap targets that the delete tap on actionLayout disabled.
        actionLayout.setEnabled(true);
        clickArea.setEnabled(true);
        // Patch mode: the primary progress is fixed at the share the patch skips, and the
        // secondary progress starts from it. With sizes 20.0 and 5.0, patchPercent = (20 - 5) / 20
        // * 100 = 75.
        if (listBean.getSignatureType() == 4)
        {
            try
            {
                patchSizeText.setText(Html.fromHtml("<font color=#60ad1c>" + listBean.getPatchSize2() + "M"));
            }
            catch (final Exception e)
            {
                Logger.error(tag, e);
            }
            patchSizeTotal.setText(listBean.getSize() + "M");
            patchPercent = (int)((listBean.getSize() - listBean.getPatchSize2()) / listBean.getSize() * 100.0);
            progressBar.setProgress(patchPercent);
            updatePatchProgress();
            progressText.setText(listBean.getPatchCurSize() + "M/" + listBean.getPatchSize2() + "M");
        }
        else
        {
            // Full download: primary progress 0 and the stored progress as secondary.
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(listBean.getCurSize() + "M/" + listBean.getSize() + "M");
            patchLayout.setVisibility(View.GONE);
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(listBean.getTempprogressdata());
        }
        // 如果打开的是自己的详情报页默认按钮都去灰
        if (StringUtil.isEqual(listBean.getPkname(), "com.drarivik.appmall.AndroidDaemon"))
        {
            // No branch above makes the button clickable again for this package; only the
            // auto-download path in handle() calls setClickable(true).
            downloadButton.setClickable(false);
            downloadText.setTextColor(getResources().getColor(R.color.detail_button_text_disabled));
            patchSizeLabel.setTextColor(getResources().getColor(R.color.detail_button_text_disabled));
            fullSizeLabel.setTextColor(getResources().getColor(R.color.detail_button_text_disabled));
        }
    }

    /**
     * 展示描述
     */
    private void showDescription()
    {
        // Decodes twice like the change log, then turns web URLs into links and lets
        // UrlSpanReplacer rework them. The result is set again, so the view holds the reworked
        // spans.
        final Spanned spanned = Html.fromHtml(Html.fromHtml(appBean.getDisplayName()).toString());
        introText.setText(spanned);
        introText.setAutoLinkMask(Linkify.WEB_URLS);
        introText.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder ssb = null;
        // setMovementMethod above makes the stored text a Spannable, and this cast relies on that.
        ssb = new UrlSpanReplacer((Spannable)introText.getText(), this).replaceUrls();
        introText.setText(ssb);
    }

    /**
     * 加载文件详情
     */
    final void loadDetail()
    {
        // Offline, it shows the error layout directly; that layout's click listener calls this
        // method again as a retry. Online, it hides the error and sends request 1, whose result
        // reaches showAppState through onResult.
        if (NetworkUtil.isNetworkAvailable(AppDetailActivity.this))
        {
            errorView.setVisibility(View.INVISIBLE);
            final int appId = params.getPosition();
            final HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", appId);
            RequestManager.getInstance().requestWithParams(getPageId(), this, 1, map);
        }
        else
        {
            loadingView.setVisibility(View.INVISIBLE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定下载信息
     */
    private void bindDownloadInfo()
    {
        // Called from onCreate and again from onDownloadProgress on types -1 and 0, so the
        // listener goes on whichever record exists for appId at that point. When none is found, no
        // listener is attached.
        downloadInfo = null;
        downloadInfo = AppDownloadManager.getInstance().findDownloadInfo(this.appId);
        if (downloadInfo != null)
        {
            downloadInfo.setListener(downloadListener);
        }
    }

    /**
     * 显示下载状态提示，正在等待时恢复等待状态
     */
    final void showWaitingState()
    {
        // The speed text is shown on every call. The block below runs only when the state label
        // already reads the downloading text (waitingText). It then re-applies the downloading row
        // and makes clickArea tappable. Before onCreate sets waitingText, the block is skipped.
        statusText.setText(AppDownloadManager.speedText);
        statusText.setVisibility(View.VISIBLE);
        if (waitingText != null && stateText.getText().equals(waitingText))
        {
            stateText.setText(R.string.detail_state_downloading);
            stateLayout.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
            stateIcon.setImageResource(R.drawable.state_icon_downloading);
            clickArea.setClickable(true);
        }
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // appId, catalog, the prefilled texts and the initial download type all come from params,
        // which is read from extraData here.
        Logger.debug(tag, "Before on Create!");
        super.onCreate(savedInstanceState);
        params = (AppDetailParam)extraData;
        // Paired with removeListener in onDestroy.
        DownloadAppReceiver.addListener(this);
        if (params != null)
        {
            if (mapPath != null)
            {
                mapPath.addPath(new Path(getString(R.string.app_detail_path_name), 1, 0));
            }
        }
        setContentView(R.layout.app_detail_page);
        appId = params.getPosition();
        listBean.setId(appId);
        catalog = params.getListIndex();
        Logger.debug("appId", "" + appId);
        Logger.debug("downloadtest", "Current_AppId:" + this.appId);
        backButton = (ImageButton)findViewById(R.id.back);
        backText = (TextView)findViewById(R.id.back_text);
        iconView = (AppIconImageView)findViewById(R.id.app_detail_icon);
        nameText = (TextView)findViewById(R.id.app_name);
        scrollView = (ScrollView)findViewById(R.id.details_scroll);
        screenshotContainer = (LinearLayout)findViewById(R.id.details_screenshots);
        developerText = (TextView)findViewById(R.id.supervisor);
        versionText = (TextView)findViewById(R.id.version);
        sizeText = (TextView)findViewById(R.id.size);
        categoryText = (TextView)findViewById(R.id.details_category);
        introText = (CustomTextView)findViewById(R.id.app_intro);
        progressBar = (CustomProgressBarByNum)findViewById(R.id.detail_download_progress_bar);
        downloadButton = findViewById(R.id.download_button);
        downloadText = (TextView)findViewById(R.id.download_btn_title);
        patchSizeLabel = (TextView)findViewById(R.id.detail_size_label1);
        fullSizeLabel = (TextView)findViewById(R.id.detail_size_label2);
        sizeLayout = findViewById(R.id.size_layout);
        stateLayout = (RelativeLayout)findViewById(R.id.im_state_layout);
        clickArea = (RelativeLayout)findViewById(R.id.download_click_area);
        progressText = (TextView)findViewById(R.id.im_progress);
        statusText = (TextView)findViewById(R.id.im_status);
        stateText = (TextView)findViewById(R.id.im_state);
        stateIcon = (ImageView)findViewById(R.id.im_state_icon);
        actionLayout = (RelativeLayout)findViewById(R.id.app_detail_download_container);
        summaryText = (TextView)findViewById(R.id.summary);
        introLayout = findViewById(R.id.app_intro_expand_container);
        summaryLayout = findViewById(R.id.summary_expand_container);
        introExpandIcon = (ImageView)findViewById(R.id.app_intro_expand);
        summaryExpandIcon = (ImageView)findViewById(R.id.summary_expand_btn);
        introExpandText = (TextView)findViewById(R.id.button_get_hint_text2);
        summaryExpandText = (TextView)findViewById(R.id.button_get_hint_text3);
        upgradeTag = (ImageView)findViewById(R.id.upgrade_tag);
        upgradeHint = (TextView)findViewById(R.id.stop_to_update);
        tagIcon = (ImageView)findViewById(R.id.tag_icon);
        patchSizeTotal = (TextView)findViewById(R.id.patch_size_total);
        patchSizeText = (TextView)findViewById(R.id.patch_size);
        patchLayout = (LinearLayout)findViewById(R.id.patch_layout);
        // Prefills the page from the launching list before the detail response arrives: the cached
        // icon, texts and sizes.
        if (params != null)
        {
            final Cache.PIC_TYPE picType = params.getPicType();
            if (appId > 0 && picType != null)
            {
                CachedBitmap bean = null;
                // For an upgrade list, the icon is looked up in the local-icon cache by the value
                // from getChangelog; other lists look it up by appId under their own picture type.
                if ("upgradeList".equals(params.getDescription()))
                {
                    bean = Cache.get(Cache.PIC_TYPE.LOCAL_APP_ICON, params.getChangelog());
                }
                else
                {
                    bean = Cache.get(picType, String.valueOf(appId));
                }
                if (bean != null)
                {
                    iconView.setImageBitmap(bean.getBitmap());
                }
            }
            final String name = params.getIconUrl();
            if (name != null)
            {
                this.nameText.setText(name);
            }
            final String version = params.getPackageName();
            if (version != null)
            {
                this.versionText.setText(" " + version);
            }
            final String category = params.getVersionName();
            if (category != null)
            {
                // Only the first space-separated token is shown, so "Tools Utility" shows "Tools".
                final String[] cate = category.split(" ");
                if (cate[0] != null)
                {
                    this.categoryText.setText(cate[0]);
                }
            }
            final int grade = params.getFlags();
            // A value of zero or less leaves the text as it is in the layout.
            if (grade > 0)
            {
                this.sizeText.setText(CountFormatter.formatCount(getApplicationContext(), grade, 0));
            }
            final ListAppBean bean2 = params.getBean();
            if (bean2 != null)
            {
                // listBean is replaced by bean2.copy(), so every later read, including the
                // progress bar binding below, uses that object.
                listBean = bean2.copy();
            }
            // Stored directly and again through setPatchSizes; both leave the same values.
            patchSizeMb = params.getUpgradeText();
            fullSizeMb = params.getCancelText();
            setPatchSizes(patchSizeMb, fullSizeMb);
        }
        // Disables both tap targets before deleting, so further taps do nothing until the next
        // updateButtons call re-enables them.
        actionLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                actionLayout.setEnabled(false);
                clickArea.setEnabled(false);
                AppDownloadManager.getInstance().deleteDownload(listBean);
            }
        });
        clickArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Same pause and resume rules as the matching branches of the download button; -3
                // also reports status 5 before resuming.
                if (listBean.getDownLoadType() == -1 || listBean.getDownLoadType() == 0)
                {
                    AppDownloadManager.getInstance().pauseDownload(listBean);
                }
                else if (listBean.getDownLoadType() == 1 || listBean.getDownLoadType() == -3)
                {
                    if (listBean.getDownLoadType() == -3)
                    {
                        KInfocReporter.updateReportAppStatus(listBean.getId(), 5);
                    }
                    AppDownloadManager.getInstance().startDownload(listBean, null, null);
                }
            }
        });
        // Binds after listBean may have been replaced above, so the bar reads the same object as
        // the buttons.
        progressBar.setAppBean(listBean);
        progressBar.setNumberView(progressText);
        downloadButton.setOnClickListener(new View.OnClickListener()
        {
            long currentTime;

            @Override
            public void onClick(final View v)
            {
                // Taps less than 600 ms after the last accepted tap are dropped. If a tap is
                // accepted at 1000, one at 1400 is ignored and one at 1700 goes through.
                // lastClickTime starts at 0, so the first tap always passes.
                currentTime = System.currentTimeMillis();
                if (0 == lastClickTime || currentTime - lastClickTime >= 600)
                {
                    lastClickTime = System.currentTimeMillis();
                    // An id of 0 stops here, after the click time has been recorded.
                    if (listBean.getId() == 0)
                    {
                        return;
                    }
                    if (mapPath != null)
                    {
                        listBean.setTab1(mapPath.getFirstPathKey());
                        listBean.setPath(mapPath.encodePaths());
                    }
                    // Action 4 for upgrades and 2 otherwise, set on listBean before any download
                    // or install call.
                    if (listBean.isUpgradeListbean())
                    {
                        listBean.setAction(4);
                    }
                    else
                    {
                        listBean.setAction(2);
                    }
                    if (listBean.getDownLoadType() == -2)
                    {
                        // Signature type 1 upgrade: after the SDK check, path value 12 is recorded
                        // and a confirmation dialog with the different-signature message is shown.
                        // Only the left button acts.
                        if (listBean.getSignatureType() == 1 && listBean.isUpgradeListbean())
                        {
                            // A minSdk above the device SDK shows a toast and starts nothing; the
                            // two branches below use the same check.
                            if (listBean.getmMinsdkVersion() > DeviceInfo.getSdkVersion())
                            {
                                Toast.makeText(DaemonApplication.instance, R.string.system_version_too_low, Toast.LENGTH_SHORT)
                                .show();
                            }
                            else
                            {
                                if (mapPath != null)
                                {
                                    mapPath.setCurrentPathValue(12);
                                    listBean.setPath(mapPath.encodePaths());
                                    listBean.setTab1(mapPath.getFirstPathKey());
                                }
                                final ListAppBean bean = listBean;
                                DialogParams params = new DialogParams();
                                params.title = getString(R.string.upgrade_confirm_title);
                                params.message = getString(R.string.signature_upgrade_diff_sign_msg);
                                params.leftText = getString(R.string.signature_upgrade_continue);
                                params.rightText = getString(R.string.signature_upgrade_cancel);
                                params.leftStyle = new ButtonStyle (params);
                                // extra carries the message id. The callback below compares the
                                // returned item with the two install message ids to choose between
                                // installing and downloading.
                                params.extra = R.string.signature_upgrade_diff_sign_msg;
                                DialogUtil.applyButtonStyle(params.leftStyle, AppDetailActivity.this);
                                DialogUtil.showConfirmDialog(AppDetailActivity.this, params, new DialogCallback()
                                {
                                    @Override
                                    public void onButtonClick(final DialogUtil.ClickButton button, final Object item, final int index)
                                    {
                                        // The dialog returns its type as item. Types
                                        // signature_install_same_version_msg and
                                        // signature_install_diff_sign_msg install the APK that is
                                        // already downloaded, and any other type starts a download.
                                        final int dialogType = (Integer)item;
                                        switch(button)
                                        {
                                            case left:
                                                if (dialogType == R.string.signature_install_same_version_msg||dialogType==R.string.signature_install_diff_sign_msg)
                                                {
                                                    AppTaskHelper.installDownloadedApk(DaemonApplication.instance,
                                                            new InstallInfo(bean.getId(), ApkPathHelper.buildApkPath(bean), bean.getPkname()));
                                                }
                                                else
                                                {
                                                    AppDownloadManager.getInstance().startDownload(bean, null, null);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                            }
                        }
                        else if (listBean.getSignatureType() == 2 && listBean.isUpgradeListbean())
                        {
                            // Signature type 2 upgrade: the same flow with the same-version
                            // message.
                            if (listBean.getmMinsdkVersion() > DeviceInfo.getSdkVersion())
                            {
                                Toast.makeText(DaemonApplication.instance, R.string.system_version_too_low, Toast.LENGTH_SHORT)
                                .show();
                            }
                            else
                            {
                                if (mapPath != null)
                                {
                                    mapPath.setCurrentPathValue(12);
                                    listBean.setPath(mapPath.encodePaths());
                                    listBean.setTab1(mapPath.getFirstPathKey());
                                }
                                final ListAppBean bean = listBean;
                                DialogParams params = new DialogParams();
                                params.title = getString(R.string.upgrade_confirm_title);
                                params.message = getString(R.string.signature_upgrade_same_version_msg);
                                params.leftText = getString(R.string.signature_upgrade_continue);
                                params.rightText = getString(R.string.signature_upgrade_cancel);
                                params.leftStyle = new ButtonStyle (params);
                                params.extra = R.string.signature_upgrade_same_version_msg;
                                DialogUtil.applyButtonStyle(params.leftStyle, AppDetailActivity.this);
                                DialogUtil.showConfirmDialog(AppDetailActivity.this, params, new DialogCallback()
                                {
                                    @Override
                                    public void onButtonClick(final DialogUtil.ClickButton button, final Object item, final int index)
                                    {
                                        final int dialogType = (Integer)item;
                                        switch(button)
                                        {
                                            case left:
                                                if (dialogType == R.string.signature_install_same_version_msg||dialogType==R.string.signature_install_diff_sign_msg)
                                                {
                                                    AppTaskHelper.installDownloadedApk(DaemonApplication.instance,
                                                            new InstallInfo(bean.getId(), ApkPathHelper.buildApkPath(bean), bean.getPkname()));
                                                }
                                                else
                                                {
                                                    AppDownloadManager.getInstance().startDownload(bean, null, null);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                            }
                        }
                        else
                        {
                            // 正常升级时的操作
                            if (listBean.getmMinsdkVersion() > DeviceInfo.getSdkVersion())
                            {
                                Toast.makeText(DaemonApplication.instance, R.string.system_version_too_low, Toast.LENGTH_SHORT)
                                .show();
                            }
                            else
                            {
                                // Path value 12 marks an upgrade and 10 a plain download before
                                // the download starts.
                                if (mapPath != null)
                                {
                                    if (listBean.isUpgradeListbean())
                                    {
                                        mapPath.setCurrentPathValue(12);
                                    }
                                    else
                                    {
                                        mapPath.setCurrentPathValue(10);
                                    }
                                    listBean.setPath(mapPath.encodePaths());
                                    listBean.setTab1(mapPath.getFirstPathKey());
                                }
                                AppDownloadManager.getInstance().startDownload(listBean, null, null);
                            }
                        }
                    }
                    else if (listBean.getDownLoadType() == 2)
                    {
                        // Type 2: signature type 1 or 2 upgrades go through UpgradeAdapter's
                        // install dialog. Anything else tries to install the downloaded APK and
                        // downloads again when that returns false.
                        if (listBean.getSignatureType() == 1 && listBean.isUpgradeListbean())
                                  {
                                      {
                                          UpgradeAdapter.showUpgradeDialog(listBean,
                                                  R.string.signature_install_diff_sign_msg,
                                                  R.string.signature_install_continue,
                                                  R.string.signature_install_cancel,
                                                  null,
                                                  null,
                                                  null,
                                                  mapPath);
                                      }
                                  }
                                  else if (listBean.getSignatureType() == 2 && listBean.isUpgradeListbean())
                                  {
                                       
                                          UpgradeAdapter.showUpgradeDialog(listBean,
                                                  R.string.signature_install_same_version_msg,
                                                  R.string.signature_install_continue,
                                                  R.string.signature_install_cancel,
                                                  null,
                                                  null,
                                                  null,
                                                  mapPath);
                                  }
                                  else
                                  {
                                      if (!AppTaskHelper.installDownloadedApk(AppDetailActivity.this, new InstallInfo(listBean.getId(), ApkPathHelper.buildApkPath(listBean), null)))
                                      {
                                          AppDownloadManager.getInstance().startDownload(listBean, null, null);
                                      }
                                  }
                              
                    }
                    else if (listBean.getDownLoadType() == 3)
                    {
                                    // Type 3: open the app. If that fails, install the saved APK;
                                    // if that also fails, download it.
                                    if (!AppTaskHelper.launchApp(listBean.getPkname(), AppDetailActivity.this))
                                    {
                                        //失败就直接走下载安装流程
                                        if (!AppTaskHelper.installDownloadedApk(AppDetailActivity.this, new InstallInfo(listBean.getId(), ApkPathHelper.buildApkPath(listBean), null)))
                                        {
                                            AppDownloadManager.getInstance().startDownload(listBean, null, null);
                                        }
                                    }    
                                
                    }
                    else if (listBean.getDownLoadType() == -1 || listBean.getDownLoadType() == 0)
                    {
                        // Types -1 and 0 pause, as clickArea does.
                        AppDownloadManager.getInstance().pauseDownload(listBean);
                    }
                    else if (listBean.getDownLoadType() == 1 || listBean.getDownLoadType() == -3)
                    {
                        if (listBean.getDownLoadType() == -3)
                        {
                            KInfocReporter.updateReportAppStatus(listBean.getId(), 5);
                        }
                        // Types 1 and -3 resume, -3 after reporting status 5.
                        AppDownloadManager.getInstance().startDownload(listBean, null, null);
                    }
                    // A tap that came from a search result also reports the search detail click.
                    // This runs for every accepted tap, whatever branch ran above.
                    if (SearchItemClickListener.getClickedPosition() >= 0 && SearchItemClickListener.getPageName() != null)
                    {
                        KInfocReporter.reportSearchDetail(3, SearchItemClickListener.getPageId(), SearchItemClickListener.getPageName(), listBean.getPkname(), listBean.getName(), SearchItemClickListener.getClickedPosition(), listBean.getId(), SearchItemClickListener.getPageFlag());
                    }
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Same close call as the hardware back key in onKeyDown.
                UiManager.getInstance().finishActivity(1,
                        AppDetailActivity.this);
            }
        });
        backText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                UiManager.getInstance().finishActivity(1,
                        AppDetailActivity.this);
            }
        });
        // Mirrors the label's press state onto the back button. Returning false lets the label's
        // click listener above still run.
        backText.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(final View v, final MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    backButton.setPressed(false);
                }
                else if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    backButton.setPressed(true);
                }
                return false;
            }
        });
        contentView = findViewById(R.id.content);
        detailsView = findViewById(R.id.details_linear);
        loadingView = findViewById(R.id.loading);
        errorView = findViewById(R.id.error);
        // Tapping the error layout retries the detail request.
        errorView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                loadDetail();
            }
        });
        introLayout.setOnClickListener(introClickListener);
        introText.setOnClickListener(introClickListener);
        // Collapsed shows 2 lines and expanded up to 1000. After toggling, the scroll to the
        // bottom is posted, so it runs after this handler once the new line limit has taken
        // effect.
        summaryLayout.setOnClickListener(new View.OnClickListener()
        {
            // Expand state lives in this listener instance, one per page.
            boolean expanded = false;

            @Override
            public void onClick(final View v)
            {
                if (expanded)
                {
                    summaryText.setMaxLines(2);
                    expanded = false;
                    summaryExpandIcon.setImageResource(R.drawable.expand_arrow_down);
                    summaryExpandText.setText(R.string.expand_more);
                }
                else
                {                  
                        summaryText.setMaxLines(1000);
                        expanded = true;
                        summaryExpandIcon.setImageResource(R.drawable.collapse_arrow_up);
                        summaryExpandText.setText(R.string.collapse_less);
                }
                scrollView.post(
                      
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }
                        
                    );
            }
        });
        // The initial download type comes from params. showAppState may replace it with a saved
        // download record.
        listBean.setDownLoadType(params.getSelectedIndex());
        // Stores the downloading label that showWaitingState compares against.
        waitingText = AppDetailActivity.this.getResources().getString(R.string.detail_state_downloading);
        relatedLayout = findViewById(R.id.related_layout);
        relatedGrid = (GridView)findViewById(R.id.app_detail_relative_listview);
        // The adapter receives the page id and path; its items arrive later through handle().
        relatedAdapter = new RecommendAdapter(this, getPageId(), mapPath);
        relatedGrid.setAdapter(relatedAdapter);
        relatedGrid.setOnItemClickListener(relatedAdapter);
        setRelatedVisibility(View.GONE);
        // Attaches downloadListener if a download for appId already exists.
        bindDownloadInfo();
        Logger.debug(tag, "on Create!");
    }

    /**
     * 简介展开/收起，点击链接时不处理
     */
    View.OnClickListener introClickListener = new View.OnClickListener()
    {
        // One instance serves both introLayout and introText, so their taps share this expand
        // state.
        boolean expanded = false;

        @Override
        public void onClick(final View v)
        {
            // Taps on a blank intro are ignored.
            if (true == StringUtil.isBlank(introText.getText().toString()))
            {
                return;
            }
            Spannable edit = (Spannable)introText.getText();
            // With LinkMovementMethod set in showDescription, touching a link selects its range. A
            // ClickableSpan in the selection therefore means the tap hit a link, and the intro
            // does not toggle.
            ClickableSpan[] span = edit.getSpans(
                    introText.getSelectionStart(), introText.getSelectionEnd(),
                    ClickableSpan.class);
            if (span.length == 0)
            {
                // Collapsed shows 1 line and expanded up to 1000.
                if (expanded)
                {
                    introText.setMaxLines(1);
                    expanded = false;
                    introExpandIcon.setImageResource(R.drawable.expand_arrow_down);
                    introExpandText.setText(R.string.expand_more);
                }
                else
                {
                    
                        introText.setMaxLines(1000);
                        expanded = true;
                        introExpandIcon.setImageResource(R.drawable.collapse_arrow_up);
                        introExpandText.setText(R.string.collapse_less);
                    
                }
                linkTapped = false;
            }
            else
            {
                // When this is set, onResume runs showDescription again and resets the intro text.
                linkTapped = true;
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        Logger.debug(tag, "before-->Destory");
        // Releases what this page started: the screenshot loader, the receiver listener added in
        // onCreate, and FaceManager's requests through cancelAll.
        super.onDestroy();
        if (screenshotLoader != null)
        {
            screenshotLoader.destroy();
        }
        DownloadAppReceiver.removeListener(this);
        FaceManager.getInstance().cancelAll();
        Logger.debug(tag, "after-->Destory");
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        // Back closes through UiManager like the back button and consumes the key. Menu is
        // consumed with no action. Other keys get the default handling.
        switch (keyCode)
        {
            // 手机上点击返回键
            case KeyEvent.KEYCODE_BACK:
                Logger.debug("download", "download--->KEYCODE_BACK");
                UiManager.getInstance().finishActivity(1,
                        AppDetailActivity.this);
                break;
            case KeyEvent.KEYCODE_MENU:
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * 更新下载进度和状态
     * 进度刷新和更新按钮或状态提示
     */
    @Override
    public void onDownloadProgress(final int progress, final String sourcePath, final int appId, final int downLoadType)
    {
        // Events for other apps are ignored.
        if (listBean.getId() == appId)
        {
            listBean.setTempprogressdata(progress);
            listBean.setDownLoadType(downLoadType);
            // When an upgrade returns to -2, the installed packages are scanned for pkname. If the
            // package is gone, the upgrade flag is cleared, so the button shows the download label
            // instead of upgrade.
            if (listBean.isUpgradeListbean() && downLoadType == -2)
            {
                // 应用已不在本机时不再作为升级项
                final String appPackageName = listBean.getPkname();
                boolean hasApp = false;
                for(final Iterator<PackageInfo> it = DaemonApplication.instance.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS).iterator(); it.hasNext();)
                {
                    if (it.next().packageName.equals(appPackageName))
                    {
                        hasApp = true;
                        break;
                    }
                }
                if (!hasApp)
                {
                    listBean.setUpgradeListbean(false);
                }
            }
            // A debug toast is shown only for type 3 while ApkPathHelper.debugMode is on.
            if (downLoadType == 3 && ApkPathHelper.debugMode)
            {
                BasicActivity.showToast(getString(R.string.debug_app_installed_toast, listBean.getName()), Toast.LENGTH_SHORT);
            }
            // Redraws for the new type. Types -1 and 0 then rebind the listener to the current
            // download record.
            updateButtons();
            if (downLoadType == -1 || downLoadType == 0)
            {
                bindDownloadInfo();// 绑定下载信息
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Logger.debug(tag, "on Pause!");
    }

    @Override
    public void onResult(final int pageId, final Response response)
    {
        // 如果不是在当前页则不工作
        if (!isForeground())
        {
            return;
        }
        // On failure or empty data, request 1 shows the error layout, and request 28 calls
        // showRelatedApps with state 1, which does nothing.
        if (response.getCode() != Response.ResponseCode.Succeed || response.getData() == null)
        {
            if (pageId == 1)
            {
                showAppState(1, null);
            }
            else if (pageId == 28)
            {
                showRelatedApps(1, null);
            }
        }
        else
        {
            if (pageId == 1)
            {
                // Set before showAppState, so later onResume calls stop re-requesting. Results
                // that arrive while the page is in the background return above without setting it,
                // so onResume asks again.
                detailLoaded = true;
                showAppState(0, response.getData());
            }
            else if (pageId == 28)
            {
                Object obj = response.getData();
                ArrayList<ItemInfoBean> list = null;
                // Only an ArrayList result is used. Anything else, or an empty list, takes the
                // failure path.
                if (obj instanceof ArrayList)
                {
                    list = (ArrayList<ItemInfoBean>)obj;
                }
                if (list != null && list.size() > 0)
                {
                    showRelatedApps(0, list);
                }
                else
                {
                    showRelatedApps(1, null);
                }
            }
        }
    }

    /**
     * Retries the detail until one loads, then re-applies state that may have changed while away:
     * the intro after a link tap, progress and buttons, related items, icon and screenshots.
     */
    @Override
    protected void onResume()
    {

        super.onResume();
        Logger.debug(tag, "OnResume!");
        if (!detailLoaded)
        {
            loadDetail();
        }
        if (linkTapped)
        {
            showDescription();
        }
        refreshProgress();
        // 如果相关应用列表不为空
        if (relatedAdapter != null)
        {
            relatedAdapter.notifyDataSetChanged();
        }
        //画图标
        if (appBean != null)
        {
            loadIcon(iconView, BitmapUtil.buildImageUrl(appBean.getApkUrl(), appBean.getTitle()), appBean);
        }
        if (this.screenshotLoader != null)
        {
            screenshotLoader.refreshScreenshots();
        }
        
        // 触发WiFi自动下载检查
        if (detailLoaded)
        {
            // Sent only after the detail has loaded, so the check sees listBean's real download
            // type. The first load sends the same message from showAppState.
            final Message msg = new Message();
            msg.what = 10000;
            UiManager.getInstance().sendMessage(msg, this);
        }
    }

    /**
     * @see DownloadProgressListener
     */
    @Override
    public void onStateChange(final int appId, final int state, final long downloadSize, final long totalSize)
    {
   
    }

    /*
     * Handle UI messages.
     */
    @Override
    public void handle(final Message msg)
    {
        // 10000 is the auto-download check. Other messages are expected to carry a related-apps
        // list in obj.
        if (msg.what == 10000)
        {
            // Requires the static flag to be armed and the single-app preference to be 1. Network
            // type 3 then starts the download by clicking the button for types -3, -2 and 1.
            if (AppDetailActivity.pendingAutoDownload == 1 && PushPreferences.getSingleAppPca() == 1)
            {
                boolean flag = false;
                
                switch (ConnectionChangedReceiver.getNetworkType(this))
                {
                    case 3://（wifi网络自动下载）
                        flag = true;
                        break;
                    default:
                        break;
                }
                if (flag)
                {
                    AppDetailActivity.pendingAutoDownload = 0;
                    switch (listBean.getDownLoadType())
                    {
                        case -3:
                        case -2:
                        case 1:
                            //模拟下点击动作
                            downloadButton.setClickable(true);
                            // performClick runs the download button's listener, so the 600 ms
                            // guard, the SDK check and the confirmation dialogs apply as for a
                            // real tap.
                            downloadButton.performClick();
                            break;
                        default:
                            break;
                    }
                }
            }
            // Cleared even when no download started, so the first check after arming uses the flag
            // up.
            AppDetailActivity.pendingAutoDownload = 0;
            return;
        }
        final Object result = msg.obj;
        // Anything other than a list is ignored.
        if ((result == null) || ((result instanceof ArrayList<?>) == false))
        {
            return;
        }
        final ArrayList<ItemInfoBean> list = (ArrayList<ItemInfoBean>)result;
        if (list.size() <= 0)
        {
            // An empty list hides the section.
            setRelatedVisibility(View.GONE);
            return;
        }
        else
        {
            setRelatedVisibility(View.VISIBLE);
            relatedAdapter.addItems(list);
        }
        // The first time a related list is shown (preference unset), the page scrolls to the
        // bottom once and records that in the preference.
        if (!AppPrefs.getBoolean("first_into_detail"))
        {
            scrollView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    AppPrefs.putBoolean2("first_into_detail", true);
                }
            });
        }
    }

    /**
     * 更新增量下载时的第二进度
     */
    public final void updatePatchProgress()
    {
        // Starts at patchPercent and fills the rest as the patch downloads. With sizes 20.0 and
        // 5.0, patchPercent 75 and progress 40 give 75 + 40 * 0.25 = 85, and progress 100 gives
        // 100.
        final int specialProgress = (int)(this.patchPercent
                + this.listBean.getTempprogressdata() * (listBean.getPatchSize2() / listBean.getSize()));
        progressBar.setSecondaryProgress(specialProgress);
    }
}
