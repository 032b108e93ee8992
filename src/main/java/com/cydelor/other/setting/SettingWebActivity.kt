/*
 * Builds the web page in code: a title bar whose back icon finishes the activity, and a WebView
 * that loads the "http" extra and fills the rest of the height. The WebView is kept in webView so
 * that back can step through its history and onDestroy can destroy it.
 */
package com.cydelor.other.setting

import android.os.Bundle
import android.view.Gravity
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cydelor.base.BaseEditActivity
import resources.R

/**
 * The web page route ("/other/web"): a title bar with back and the page of the "http" extra
 * (privacy policy, terms of service, unsubscribe help) in a WebView; "text" is the title.
 */
class SettingWebActivity : BaseEditActivity() {

    var webView: WebView? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("http")
        val title = intent.getStringExtra("text")
        val web = WebView(this)
        // A plain WebViewClient makes links load inside this WebView instead of being handed to
        // another app.
        web.webViewClient = WebViewClient()
        webView = web
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                addView(ImageView(context).apply {
                    id = R.id.other_web_back
                    setImageResource(R.drawable.other_button_back)
                    setOnClickListener { finish() }
                }, LinearLayout.LayoutParams(120, 120))
                addView(TextView(context).apply {
                    id = R.id.other_web_title
                    text = title.orEmpty()
                    textSize = 18f
                })
            })
            // A height of 0 with weight 1 lets the WebView fill whatever space the title bar
            // leaves.
            addView(web, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        // With no url the page stays blank, but the title bar still works.
        if (!url.isNullOrEmpty()) web.loadUrl(url)
    }

    override fun onBackPressed() {
        val web = webView
        // Back first walks the WebView's history and leaves the activity only when there is none.
        if (web != null && web.canGoBack()) web.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView?.destroy()
        super.onDestroy()
    }

    override fun getRouterPath(): String = "/other/web"
}
