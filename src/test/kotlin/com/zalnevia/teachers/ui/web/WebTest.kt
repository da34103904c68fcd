package com.zalnevia.teachers.ui.web

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.zalnevia.teachers.R
import com.zalnevia.teachers.ServerRule
import com.zalnevia.teachers.app.TeachersApp
import com.zalnevia.teachers.ui.splash.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 45: the web pages. Robolectric's WebView records the URL and fetches nothing. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TeachersApp::class)
class WebTest {

    @get:Rule
    val server = ServerRule()

    @Test
    fun protocolLinkOpensATitledWebPage() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tv_user_protocol).performClick()
        val intent = shadowOf(login).nextStartedActivity
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals("用户协议", page.findViewById<TextView>(R.id.tv_toolbar_title).text.toString())
        assertEquals(intent.getStringExtra(WebViewActivity.EXTRA_URL),
                shadowOf(page.findViewById<WebView>(R.id.web_container)).lastLoadedUrl)
    }

    @Test
    fun pageWithoutTitleHasNoTitleBar() {
        val url = "http://127.0.0.1:${ServerRule.PORT}/pages/banner/1"
        val intent = Intent().putExtra(WebViewActivity.EXTRA_URL, url)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertNull(page.findViewById<View>(R.id.tl_title))
        assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.web_container)).lastLoadedUrl)
    }
}
