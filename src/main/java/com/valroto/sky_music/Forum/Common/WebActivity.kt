package com.valroto.sky_music.Forum.Common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.valroto.sky_music.Basic.BasicActivity
import com.valroto.sky_music.R

/**
 * Shows the page at the "url" extra; the bar takes the page's title once it has loaded.
 */
class WebActivity : BasicActivity() {
    companion object {
        fun startActivity(context: Context, url: String) {
            context.startActivity(Intent(context, WebActivity::class.java).putExtra("url", url))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        addSystemBar()
        initBar("")
        val webView = findViewById<WebView>(R.id.wv_web)
        webView.settings.javaScriptEnabled = true
        // Links open in this view instead of leaving the app.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                findViewById<TextView>(R.id.tv_title).text = title
            }
        }
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
