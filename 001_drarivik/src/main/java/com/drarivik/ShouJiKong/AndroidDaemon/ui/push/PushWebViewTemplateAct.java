/*
 * Shows a web page named in a pushed parameter map, with loading, error and loaded states.
 * onCreate reads the "title" and "pageUrl" entries from the "SerializableParam" extra, sets up the
 * views and calls loadPage. PushWebViewClient sets loadState, and onPageFinished uses it to show
 * either the page or the error view. Tapping the error view reloads the same URL. Downloads are
 * handed to another activity through an ACTION_VIEW intent. Back steps through the web history
 * before finishing through UiManager.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.common.kinfoc.Path;

import java.util.HashMap;

public class PushWebViewTemplateAct extends BasicActivity {

	private TextView titleView;
	WebView webView;

	View loadingView;
	View errorView;
	ImageView errorIcon;
	TextView errorText;
	/**
	 * 0 while loading, -1 after an error is reported, 1 once a page finished without error.
	 */
	int loadState = 0;

	String pageUrl = "";
	
	/**
	 * 页面加载完成
	 */
	private class PushWebViewClient extends WebViewClient {
		
		public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
			// Only records the failure here; onPageFinished reads it and shows the error view.
			loadState = -1;
        }

        public void onPageFinished(WebView view, String url) {
        	if (loadState != -1) {
    			loadState = 1;
    			loadingView.setVisibility(View.INVISIBLE);
    			if (webView != null) {
    				webView.setVisibility(View.VISIBLE);
    			}
        	} else {
        		showLoadError();
        	}
        };
        
	}  
	
	/**
	 * 加载页面
	 */
	private void loadPage(String url) {
		// Reset so that an error from an earlier attempt does not make this load's finish show the
		// error view.
		loadState = 0;
		// 页面显示loading
		loadingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.INVISIBLE);
		webView.setVisibility(View.INVISIBLE);
		// 加载页面
		webView.loadUrl(url);
	}

	/**
	 * 显示加载失败
	 */
	private void showLoadError() {
		loadingView.setVisibility(View.INVISIBLE);
		webView.setVisibility(View.INVISIBLE);
		errorView.setVisibility(View.VISIBLE);
		errorIcon.setBackgroundResource(R.drawable.push_page_error_icon);
		errorText.setText(R.string.push_page_load_failed);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_webview_page);
		
		View topRightBtn = findViewById(R.id.top_right_btn);
		topRightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UiManager.getInstance().finishActivity(1, PushWebViewTemplateAct.this);
			}
		});
		loadingView = findViewById(R.id.loading_layout);
		errorView = findViewById(R.id.loading_error_layout);
		errorIcon = (ImageView)errorView.findViewById(R.id.error_icon);
		errorText = (TextView)errorView.findViewById(R.id.error_text);
		//标题
		titleView = (TextView)findViewById(R.id.banner_title_txt);
		titleView.setText("");
		
		// 静态页面源
		webView = (WebView) findViewById(R.id.web_view);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		//下载监听
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		webView.setWebViewClient(new PushWebViewClient());
		errorView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPage(pageUrl);
			}
		});

		//获取传入参数
		if (getIntent().getExtras() != null) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> pushParam = (HashMap<String, String>) getIntent().getExtras().get("SerializableParam");
			if (pushParam != null) {
				String title = pushParam.get("title");
				if (title != null) {
					if (titleView != null) {
						titleView.setText(title);
						titleView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								UiManager.getInstance().finishActivity(1, PushWebViewTemplateAct.this);
							}
						});
					}
					
					// When mapPath is set, a Path built from the title is appended and the encoded
					// names are reported.
					if (mapPath != null) {// 设置mapPath
						mapPath.addPath(new Path(title, 20, 0));
						KInfocReporter.reportTabShow(mapPath.encodeNames());
					}
				}
				// 网址
				String pageUrl = pushParam.get("pageUrl");
				if (pageUrl != null) {
					if (pageUrl.indexOf("http://") != 0 && pageUrl.indexOf("https://") != 0) {
						pageUrl = String.format("http://%s", pageUrl);
					}
					// The local variable shadows the field, so the result is stored explicitly for
					// loadPage and for reloads from the error view.
					this.pageUrl = pageUrl;
				} else {
					this.pageUrl = "";
				}
			}
		}
		// 加载页面
		loadPage(pageUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = true;
		// The back key always returns true, so it is consumed whether the page goes back or the
		// activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				UiManager.getInstance().finishActivity(1, PushWebViewTemplateAct.this);
			}
		} else {
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}
}
