/*
 * Swaps every URLSpan in a Spannable for a UrlClickableSpan over the same range and returns the
 * result as a new SpannableStringBuilder, leaving the input text unchanged. Text without URL spans
 * comes back as a plain copy.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;

public final class UrlSpanReplacer {
    Context context;
    private Spannable text;

    public UrlSpanReplacer(Spannable spannable, Context c) {
        text = spannable;
        context = c;
    }

    public final SpannableStringBuilder replaceUrls() {
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

        for (URLSpan span : spans) {
            spannableStringBuilder.removeSpan(span);
            // Start and end are read from the original text; the builder is a copy of it, so the
            // offsets match. 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
            spannableStringBuilder.setSpan(new UrlClickableSpan(this, span.getURL()),
                    text.getSpanStart(span), text.getSpanEnd(span), 33);
        }

        return spannableStringBuilder;
    }
}
