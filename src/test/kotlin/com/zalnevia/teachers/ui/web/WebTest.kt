/*
 * Drives the web screens under Robolectric. One test follows the login screen's protocol link into
 * WebViewActivity, and the other starts WebViewActivity directly with only a URL extra. Both read
 * the URL the WebView was asked to load from its shadow, and compare the toolbar or title bar
 * against what the intent carried.
 */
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
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL

/** The web pages, on the hosts of the app's settings. Robolectric's WebView records the URL and fetches nothing. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TeachersApp::class)
class WebTest {

    @get:Rule
    val server = ServerRule()

    @Test
    fun protocolLinkOpensATitledWebPage() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tv_user_protocol).performClick()
        // The click only records the intent on the login activity's shadow, so the web screen is
        // built from that intent by hand.
        val intent = shadowOf(login).nextStartedActivity
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals("用户协议", page.findViewById<TextView>(R.id.tv_toolbar_title).text.toString())
        val url = shadowOf(page.findViewById<WebView>(R.id.web_container)).lastLoadedUrl
        assertEquals(login.getString(R.string.web_host) + "xtia/#/user_rule", url)
        // The WebView fetches nothing, so the page text is read with a plain HTTP request to the
        // same URL.
        assertTrue(URL(url).readText().contains("<section id=\"/user_rule\"><h3>用户协议</h3>"))
    }

    @Test
    fun pageWithoutTitleHasNoTitleBar() {
        val url = RuntimeEnvironment.getApplication().getString(R.string.api_host) + "pages/banner/1"
        val intent = Intent().putExtra(WebViewActivity.EXTRA_URL, url)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // With no title in the intent, the title bar view is expected to be absent, so
        // findViewById gives null rather than a hidden view.
        assertNull(page.findViewById<View>(R.id.tl_title))
        assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.web_container)).lastLoadedUrl)
    }
}
