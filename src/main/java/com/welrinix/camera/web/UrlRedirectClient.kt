package com.welrinix.camera.web

import android.webkit.WebView
import android.webkit.WebViewClient

/** WebViewActivity's page client: each link the page opens goes through WebViewActivity.handleUrl. */
class UrlRedirectClient(private val activity: WebViewActivity) : WebViewClient() {
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return WebViewActivity.handleUrl(activity, view, url)
    }
}
