/*
 * Shows a notification page in a JavaScript bridge web view, titled from an intent extra.
 * onInitView sets up the title bar and the web view's JavaScript settings, and onInitData then
 * loads the page from the URL extra. Only when the reply extra is exactly "yes" does the reply
 * view get a click handler that calls the page's "APP_EVENT_NOTICE" handler; otherwise the reply
 * view is hidden.
 */
package com.zalnevia.teachers.ui.web

import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.widget.TextView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity

class NotifyDetailActivity : BaseActivity() {
    private val webContent: BridgeWebView by lazy { findViewById<BridgeWebView>(R.id.web_content) }
    private val tvReply: TextView by lazy { findViewById<TextView>(R.id.tv_reply) }

    override fun getLayoutId(): Int = R.layout.activity_notify_detail

    override fun onInitView() {
        super.onInitView()
        // A missing type extra falls back to a fixed default title.
        val type = intent.getStringExtra(EXTRA_TYPE) ?: "平台通知"
        // The non-null assertion throws if the base class has not created a title bar by the time
        // onInitView runs.
        title!!.apply {
            setTitle(type)
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
        }
        webContent.settings.apply {
            javaScriptEnabled = true
            defaultTextEncodingName = "utf-8"
            javaScriptCanOpenWindowsAutomatically = true
        }
        webContent.webChromeClient = WebChromeClient()
    }

    override fun onInitData() {
        super.onInitData()
        webContent.loadUrl(intent.getStringExtra(EXTRA_URL))

        // Any other value, including a missing extra or a different casing, takes the else branch.
        if (intent.hasExtra(EXTRA_REPLY) && intent.getStringExtra(EXTRA_REPLY) == "yes") {
            tvReply.setOnClickListener {
                // Sends an empty payload to the page; whatever the page returns is only written to
                // the log.
                webContent.callHandler("APP_EVENT_NOTICE", "", object : CallBackFunction {
                    override fun onCallBack(data: String?) {
                        Log.i("", data.toString())
                    }

                })
            }
        } else {
            tvReply.visibility = View.GONE
        }


    }

    companion object {
        const val EXTRA_TYPE = "EXTRA_TYPE"

        const val EXTRA_REPLY = "EXTRA_REPLY"

        const val EXTRA_URL = "EXTRA_URL"
    }
}
