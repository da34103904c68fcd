/*
 * Checks BannerLayout inside a real activity: the pages built from URLs, auto-play driven by
 * advancing the main looper, the selected indicator dot, item clicks, and replacing the URL list.
 * selectedDot finds the dot row as the banner's only LinearLayout child and the selected dot by
 * its red fill. Both tests rely on that layout and colour.
 */
package com.zalnevia.widget

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BannerLayoutTest {

    private fun selectedDot(banner: BannerLayout): Int {
        // single() throws unless exactly one direct child is a LinearLayout. The search below
        // likewise needs exactly one red dot.
        val dots = (0 until banner.childCount).map { banner.getChildAt(it) }.filterIsInstance<LinearLayout>().single()
        return (0 until dots.childCount).single {
            // 0xffff0000 is opaque red. toInt() turns the Long literal into the signed Int that
            // the fill's ColorStateList reports.
            val layer = (dots.getChildAt(it) as ImageView).drawable as LayerDrawable
            (layer.getDrawable(0) as GradientDrawable).color!!.defaultColor == 0xffff0000.toInt()
        }
    }

    @Test
    fun autoPlayLoopsAndClicksReportTheUrlIndex() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val banner = BannerLayout(activity)
        // Put in the activity's window, as in the app, before URLs are set.
        activity.setContentView(banner)
        val loaded = mutableListOf<String>()
        val clicks = mutableListOf<Int>()
        banner.setImageLoader(object : BannerLayout.ImageLoader {
            override fun displayImage(context: android.content.Context, path: String, imageView: ImageView) {
                loaded += path
            }
        })
        banner.setOnBannerItemClickListener(object : BannerLayout.OnBannerItemClickListener {
            override fun onItemClick(position: Int) { clicks += position }
        })
        banner.setViewUrls(listOf("u0", "u1"))
        // Two URLs become four pages: u0, u1, u0, u1
        assertEquals(listOf("u0", "u1", "u0", "u1"), loaded)
        assertEquals(0, selectedDot(banner))

        val looper = shadowOf(Looper.getMainLooper())
        val pager = banner.findViewById<android.support.v4.view.ViewPager>(R.id.vp_content)
        val first = pager.currentItem
        // idleFor moves the looper clock on 5000 ms and runs what falls due: one auto-play step.
        // The page advances by one and the dot follows. A second step brings the dot back to 0, so
        // two URLs cycle 0, 1, 0.
        looper.idleFor(Duration.ofMillis(5000))
        assertEquals(first + 1, pager.currentItem)
        assertEquals(1, selectedDot(banner))
        looper.idleFor(Duration.ofMillis(5000))
        assertEquals(0, selectedDot(banner))

        // banners holds the four page views, and pager positions map onto them modulo its size.
        // The listener receives the URL index, so the current page, on URL 0, and the next page
        // report 0 and 1.
        banner.banners[(pager.currentItem) % banner.banners.size].performClick()
        banner.banners[(pager.currentItem + 1) % banner.banners.size].performClick()
        assertEquals(listOf(0, 1), clicks)
        // The pager starts mid-range, so it can also be swiped backwards
        assertEquals(true, first > 0)
    }

    @Test
    fun settingUrlsAgainReplacesThePagesAndDots() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val banner = BannerLayout(activity)
        activity.setContentView(banner)
        banner.setViewUrls(listOf("u0", "u1"))
        banner.setViewUrls(listOf("v0", "v1", "v2"))
        // The second list replaces the first rather than adding to it. Three URLs give three
        // pages, while two gave four, and the selection returns to the first dot.
        assertEquals(3, banner.banners.size)
        val dots = (0 until banner.childCount).map { banner.getChildAt(it) }.filterIsInstance<LinearLayout>().single()
        assertEquals(3, dots.childCount)
        assertEquals(0, selectedDot(banner))
    }
}
