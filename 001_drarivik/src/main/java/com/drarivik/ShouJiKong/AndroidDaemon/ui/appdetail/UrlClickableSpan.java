/*
 * Opens a link from styled text: onClick builds an ACTION_VIEW Intent for the stored URL and
 * starts it from the owning UrlSpanReplacer's context. When no installed activity can handle the
 * URI, the ActivityNotFoundException is caught and a short toast is shown instead.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;

final class UrlClickableSpan
        extends ClickableSpan {
    final UrlSpanReplacer owner;
    private String url;

    UrlClickableSpan(UrlSpanReplacer replacer, String url) {
        owner = replacer;
        this.url = url;
    }

    @Override
    public final void onClick(View widget) {
        String url = this.url;
        Context cxt = this.owner.context;
        Intent it = new Intent();
        it.setAction("android.intent.action.VIEW");
        // Uri.parse does not validate the string, so a malformed URL still yields a Uri and only
        // fails when an activity is looked up.
        Uri uri = Uri.parse(url);
        it.setData(uri);
        try {
            cxt.startActivity(it);
        } catch (ActivityNotFoundException e) {
            BasicActivity.showToast(cxt.getResources().getString(R.string.no_app_to_open_link), Toast.LENGTH_SHORT);
        }
    }
}
