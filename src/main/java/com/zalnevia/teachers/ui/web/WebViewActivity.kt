/*
 * Shows a web page from the URL extra, with an optional title bar. onPreCreate reads the title
 * extra before the layout is built and turns the title bar off when the extra is absent.
 * onInitView fills the bar only for a non-empty title, and onDestroy tears the web view down
 * before the base class is destroyed.
 */
package com.zalnevia.teachers.ui.web

import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity

class WebViewActivity : BaseActivity() {
    private val webContent: WebView by lazy { findViewById<WebView>(R.id.web_container) }

    var webTitle: String? = null

    override fun onPreCreate() {
        super.onPreCreate()
        webTitle = intent.getStringExtra(EXTRA_TITLE)
        // Only a null title removes the bar; an empty string keeps it but leaves it unconfigured
        // by onInitView.
        if (webTitle == null) {
            setWithTitle(false)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_web

    override fun onInitView() {
        super.onInitView()
        if (webTitle != null && webTitle?.isNotEmpty() == true) {
            title!!.apply {
                setTitle(webTitle!!)
                setImageResId(R.mipmap.common_nav_icon_close)
                setOnBackClickListener { finish() }
            }
        }

        webContent.settings.apply {
            javaScriptEnabled = true
            defaultTextEncodingName = "utf-8"
        }
        webContent.webChromeClient = WebChromeClient()
    }

    override fun onInitData() {
        super.onInitData()
        webContent.loadUrl(intent.getStringExtra(EXTRA_URL))
    }

    override fun onDestroy() {
        if (webContent != null) {
            // Blanks the page and clears history, then detaches the view from its parent so it is
            // out of the layout before destroy is called.
            webContent.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webContent.clearHistory();
            (webContent.parent as ViewGroup).removeView(webContent)
            webContent.destroy()
        }
        super.onDestroy()
    }

    companion object {
        const val EXTRA_TITLE = "EXTRA_TITLE"

        const val EXTRA_URL = "EXTRA_URL"
    }
}
