/*
 * Shows a web page in a WebView that fills the screen. Callers build the launching intent with
 * getStartIntent, and onCreate reads back the same two extras.
 */
package com.seldavik.quotationpro.ui.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the page at the given URL, with the given title in the action bar when there is one.
 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        // A missing or blank title leaves the action bar's title as it was, and without an action
        // bar nothing is set.
        intent.getStringExtra(EXTRA_TITLE)?.takeIf { it.isNotBlank() }?.let { supportActionBar?.title = it }
        // getStartIntent accepts a null URL, and in that case the WebView stays empty.
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    companion object {
        private const val EXTRA_TITLE = "com.seldavik.quotationpro.EXTRA_TITLE"
        private const val EXTRA_URL = "com.seldavik.quotationpro.EXTRA_URL"

        fun getStartIntent(context: Context, title: String, url: String?): Intent =
            Intent(context, WebViewActivity::class.java).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_URL, url)
    }
}
