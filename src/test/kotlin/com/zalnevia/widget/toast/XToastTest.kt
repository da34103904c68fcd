/*
 * Shows a danger toast through XToast and reads it back from ShadowToast. It checks the text in
 * the toast's custom view and that the toast sits at the top.
 */
package com.zalnevia.widget.toast

import android.view.Gravity
import android.widget.TextView
import com.zalnevia.widget.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class XToastTest {

    @Test
    fun dangerShowsItsTextAtTheTop() {
        XToast.danger(RuntimeEnvironment.getApplication(), "提交失败")
        val toast = ShadowToast.getLatestToast()
        assertEquals("提交失败", toast.view!!.findViewById<TextView>(R.id.tv_toast_content).text.toString())
        assertEquals(Gravity.TOP, toast.gravity)
    }
}
