package com.zalnevia.widget

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AttributeLayoutsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun landMenuLayoutAppliesItsAttributes() {
        val attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.menu_title, "清除缓存")
                .addAttribute(R.attr.menu_sub_title, "12M")
                .addAttribute(R.attr.menu_line, "bottom")
                .build()
        val menu = LandMenuLayout(context, attrs)
        assertEquals("清除缓存", menu.findViewById<TextView>(R.id.tv_land_menu).text.toString())
        assertEquals("12M", menu.findViewById<TextView>(R.id.tv_land_menu_sub_title).text.toString())
        assertEquals(View.GONE, menu.findViewById<View>(R.id.v_land_menu_line_t).visibility)
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.v_land_menu_line_b).visibility)
    }

    @Test
    fun titleLayoutKeepsItsOwnBackgroundAndChainsSetters() {
        val attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "#FF000000")
                .build()
        var backs = 0
        val title = TitleLayout(context, attrs).setTitle("作业列表").setMenu("布置作业")
                .setOnBackClickListener { backs++ }
        assertEquals(context.resources.getColor(R.color.blue_main), (title.background as ColorDrawable).color)
        assertEquals("作业列表", title.findViewById<TextView>(R.id.tv_toolbar_title).text.toString())
        assertEquals("布置作业", title.findViewById<TextView>(R.id.tv_title_menu).text.toString())
        title.findViewById<View>(R.id.iv_title_left).performClick()
        assertEquals(1, backs)
    }
}
