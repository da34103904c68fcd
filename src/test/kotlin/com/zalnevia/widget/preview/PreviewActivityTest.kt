/*
 * Starts PreviewActivity through its start helper from a host activity, rebuilds it from the
 * recorded intent, then checks the pager, the start page and the download button. The button is
 * expected to follow the current page: visible for a web image, gone for a local path and for an
 * empty list.
 */
package com.zalnevia.widget.preview

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.zalnevia.widget.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreviewActivityTest {

    @Test
    fun showsTheImagesItWasStartedWith() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The last argument picks the start page: index 1, the web image.
        PreviewActivity.start(host, arrayListOf("/sdcard/feige/photos/a.jpg", "http://127.0.0.1:9/b.jpg"), 1)
        val intent: Intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(PreviewActivity::class.java, intent).setup().get()

        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        val download = activity.findViewById<View>(R.id.btn_download)
        assertEquals(2, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        // Two children: both pages are created, not only the current one.
        assertEquals(2, pager.childCount)
        // Only web images can be saved
        assertEquals(View.VISIBLE, download.visibility)
        // The button is checked right after the page change, with no looper idling, so it must
        // update at once.
        pager.currentItem = 0
        assertEquals(View.GONE, download.visibility)

        activity.findViewById<View>(R.id.btn_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anEmptyListShowsNothingToSave() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        PreviewActivity.start(host, arrayListOf())
        val activity = Robolectric.buildActivity(PreviewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_download).visibility)
    }
}
