/*
 * Drives the loading, error and content views of PushWebViewTemplateAct from WebView page events.
 * onPageStarted shows the loading view and records the URL. onReceivedError stores the error code
 * in the activity's loadState. onPageFinished shows the page only while loadState is non-negative
 * and otherwise hands over to onError.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 推送网页版本的图文页面中的webview定制对象
 */
final class PushWebViewClient extends WebViewClient {
	final PushWebViewTemplateAct activity;
	
	PushWebViewClient(PushWebViewTemplateAct activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		// The WebViewClient ERROR_ constants are negative, so once onReceivedError has stored one,
		// this check fails and onError runs instead.
		if (activity.loadState >= 0) {
			activity.loadingView.setVisibility(View.INVISIBLE);
			activity.errorView.setVisibility(View.INVISIBLE);
			activity.webView.clearView();
			activity.webView.setVisibility(View.VISIBLE);
		} else {
			activity.onError();
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.loadingView.setVisibility(View.VISIBLE);
		activity.errorView.setVisibility(View.INVISIBLE);
		activity.webView.setVisibility(View.INVISIBLE);
		activity.pageUrl = url;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		activity.loadState = errorCode;
	}
}
