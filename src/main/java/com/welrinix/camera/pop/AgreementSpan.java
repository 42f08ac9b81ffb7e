/*
 * A clickable text span that opens a web page in WebViewActivity with its url and label, and draws
 * its text without an underline. kind decides how host is read: 0 as a LoginPopup and 1 as a
 * BasePopup, each giving its activity as the Context, and any other value as a Context itself.
 */
package com.welrinix.camera.pop;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welrinix.camera.R;
import com.welrinix.camera.web.WebViewActivity;

public final class AgreementSpan extends ClickableSpan {
    public final int kind;

    public final Object host;

    public final String url;

    public final String label;

    public AgreementSpan(Object host, String url, String label, int kind) {
        this.kind = kind;
        this.host = host;
        this.url = url;
        this.label = label;
    }

    @Override
    public final void onClick(View view) {
        // host must match kind, because each branch casts it; a host of the wrong type throws
        // ClassCastException here on click and again in updateDrawState.
        switch (kind) {
            case 0:
                WebViewActivity.start(((LoginPopup) host).activity, url, label);
                return;
            case 1:
                WebViewActivity.start(((BasePopup) host).activity, url, label);
                return;
            default:
                WebViewActivity.start((Context) host, url, label);
                return;
        }
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        switch (kind) {
            case 0:
                textPaint.setColor(ContextCompat.getColor(((LoginPopup) host).activity, R.color.text1));
                textPaint.setUnderlineText(false);
                return;
            case 1:
                textPaint.setColor(ContextCompat.getColor(((BasePopup) host).activity, R.color.text1));
                textPaint.setUnderlineText(false);
                return;
            default:
                // Only the default kind takes its color from bg3 instead of text1, so spans built
                // on a plain Context are tinted differently from spans inside the two popups.
                textPaint.setColor(ContextCompat.getColor((Context) host, R.color.bg3));
                textPaint.setUnderlineText(false);
                return;
        }
    }
}
