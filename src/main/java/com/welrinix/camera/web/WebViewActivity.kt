/*
 * Shows a titled page in an in-app WebView, or hands the link to another app instead. Callers use
 * start to pass extra_url and extra_title. Unless AppConfig.isDebug is set, onCreate sends http
 * and https links to an ACTION_VIEW intent and finishes. Otherwise it builds the WebView, keeps it
 * in the webView field that onBackPressed and onDestroy reuse, and loads the URL. handleUrl
 * applies the same split to links met later and reports them as handled.
 */
package com.welrinix.camera.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.welrinix.camera.R
import config.AppConfig

class WebViewActivity : AppCompatActivity() {

    companion object {
        const val defaultCode = 0

        /** Opens url with title; the page reads them from the extras extra_url and extra_title. */
        @JvmStatic
        fun start(context: Context, url: String, title: String) {
            context.startActivity(
                Intent(context, WebViewActivity::class.java).putExtra("extra_url", url).putExtra("extra_title", title)
            )
        }

        /**
         * http(s) 链接交给系统打开（AppConfig.isDebug 时除外）；
         * 其他不以 http 开头的链接交给系统，其余在 WebView 中加载
         */
        @JvmStatic
        fun handleUrl(activity: WebViewActivity, webView: WebView?, url: String?): Boolean {
            // A null or blank url returns false; every other path returns true.
            if (url.isNullOrBlank()) {
                return false
            }
            // An https link goes to the system when isDebug is false. When isDebug is true it
            // falls into the else branch, and since it starts with http it loads in webView.
            return if ((url.startsWith("http://", true) || url.startsWith("https://", true)) && !AppConfig.isDebug) {
                try {
                    // If no activity can take the intent, the error is dropped and the link still
                    // counts as handled.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Throwable) {
                }
                true
            } else {
                // The check is case-insensitive, so only links whose first four letters spell http
                // in any case stay in the WebView; other schemes go to ACTION_VIEW.
                if (!url.startsWith("http", true)) {
                    try {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Throwable) {
                    }
                } else if (webView != null) {
                    webView.loadUrl(url)
                }
                true
            }
        }
    }

    var webView: WebView? = null

    override fun onBackPressed() {
        // 如果浏览过的路径 不为空,则继续返回WebView的上一级
        when {
            // Steps back through the page history first. The activity closes normally only when
            // the history is empty or webView was never created.
            webView != null && webView!!.canGoBack() -> {
                webView?.goBack()
            }
            else -> {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras become empty strings. An empty URL skips the system branch and the final
        // load, leaving an empty WebView.
        val url = intent.getStringExtra("extra_url") ?: ""
        val title = intent.getStringExtra("extra_title") ?: ""
        // http(s) 链接直接交给系统打开（AppConfig.isDebug 时除外）
        if ((url.startsWith("http://", true) || url.startsWith("https://", true)) && !AppConfig.isDebug) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Throwable) {
            }
            // Finishing before setContentView leaves webView null, which onBackPressed and
            // onDestroy both check.
            finish()
        } else {
            window.statusBarColor = ContextCompat.getColor(this, R.color.black)
            window.navigationBarColor = ContextCompat.getColor(this, R.color.black)
            setContentView(R.layout.activity_web_view)

            val webView = findViewById<WebView>(R.id.web_view)!!
            this.webView = webView

            val titleTv = findViewById<TextView>(R.id.action_title)!!
            titleTv.text = title
            val backTv = findViewById<TextView>(R.id.action_bar_back)!!
            backTv.setOnClickListener {
                // The back button routes through onBackPressed, so it also walks back through the
                // history first.
                onBackPressed()
            }

            val settings = webView.settings
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            settings.cacheMode = WebSettings.LOAD_DEFAULT
            settings.textZoom = 100
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            settings.loadsImagesAutomatically = true
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            webView.webViewClient = UrlRedirectClient(this)
            if (!url.isNullOrBlank()) {
                webView.loadUrl(url)
            }
        }
    }

    override fun onDestroy() {
        if (webView != null) {
            // Swapping in a plain WebViewClient before destroy keeps late callbacks from reaching
            // UrlRedirectClient, which was given this activity.
            webView!!.stopLoading()
            webView!!.webViewClient = WebViewClient()
            webView!!.destroy()
        }
        super.onDestroy()
    }

}
