/*
 * Rebuilds a text so that each link in it opens through ScreenUtil.openUrl with the given context.
 * create copies the text and swaps every URLSpan for an OnURLSpan over the same range.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;

public class HandleLinkSpannable {
	private Spannable mSp;
	private Context mContext;

	public HandleLinkSpannable(Spannable sp, Context context) {
		this.mSp = sp;
		this.mContext = context;
	}

	public SpannableStringBuilder create() {

		int end = mSp.length();
		URLSpan[] urls = mSp.getSpans(0, end, URLSpan.class);
		// Copy made before the loop; the original text keeps its spans and is left unchanged.
		SpannableStringBuilder style = new SpannableStringBuilder(mSp);
		for (URLSpan url : urls) {
			style.removeSpan(url);
			OnURLSpan myURLSpan = new OnURLSpan(url.getURL());
			// Start and end are read from the original text because the span has just been removed
			// from the copy.
			style.setSpan(myURLSpan, mSp.getSpanStart(url), mSp.getSpanEnd(url),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return style;
	}

	private class OnURLSpan extends ClickableSpan {
		private String mUrl;

		OnURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			ScreenUtil.openUrl(mContext, mUrl);
		}
	}

}
