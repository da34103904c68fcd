/*
 * Builds four custom widgets in code and checks what each one shows: LandMenuLayout's texts and
 * divider lines, TitleLayout's background, texts and chained setters, FixedGridLayout's measured
 * rows, and VoiceLayout restarting playback. Each view is constructed with the application context
 * and no parent. Only the measure, layout, click and looper calls made here drive it.
 */
package com.zalnevia.widget

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import com.zalnevia.core.components.FGMediaPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AttributeLayoutsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun landMenuLayoutAppliesItsAttributes() {
        // The attribute set gives the values as strings, as XML would. A menu_line of bottom is
        // expected to hide the top divider and show the bottom one.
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
        // Each setter returns the TitleLayout, so the calls chain. The back listener counts clicks
        // on iv_title_left.
        val title = TitleLayout(context, attrs).setTitle("作业列表").setMenu("布置作业")
                .setOnBackClickListener { backs++ }
        // The attribute asked for black, yet blue_main is expected, so the layout sets its own
        // background over the one passed in.
        assertEquals(context.resources.getColor(R.color.blue_main), (title.background as ColorDrawable).color)
        assertEquals("作业列表", title.findViewById<TextView>(R.id.tv_toolbar_title).text.toString())
        assertEquals("布置作业", title.findViewById<TextView>(R.id.tv_title_menu).text.toString())
        title.findViewById<View>(R.id.iv_title_left).performClick()
        assertEquals(1, backs)
    }

    @Test
    fun fixedGridRowsTakeTheFirstCellsHeightInsideThePadding() {
        // Five children of minimum height 30, with 10 px top padding and 20 px bottom padding.
        val grid = FixedGridLayout(context).apply { setPadding(0, 10, 0, 20) }
        repeat(5) { grid.addView(View(context).apply { minimumHeight = 30 }) }
        // An exact height, as match_parent gives
        grid.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY))
        // Layout uses the measured height, not the 800 offered, so child positions reflect the
        // grid's own sizing.
        grid.layout(0, 0, 400, grid.measuredHeight)
        // 10 + 2 × 30 + 20 = 90, below the exact 800 given, so the grid is expected to size itself
        // by its rows rather than the spec.
        assertEquals(10 + 2 * 30 + 20, grid.measuredHeight)
        // Four cells fit per row at width 400. Cells 0 to 3 sit at the top padding, 10, and cell 4
        // starts the second row at 10 + 30 = 40.
        assertEquals(listOf(10, 10, 10, 10, 40), (0 until 5).map { grid.getChildAt(it).top })
        assertEquals(30, grid.getChildAt(4).height)
    }

    @Test
    fun voiceLayoutPlaysAgainAfterATapStoppedIt() {
        // MediaInfo(5000, 0) registers a clip of 5000 ms with no preparation delay, so the shadow
        // player can open voice.amr.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("voice.amr"), ShadowMediaPlayer.MediaInfo(5000, 0))
        val player = FGMediaPlayer()
        // A released player throws, as on a device
        shadowOf(player).invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE
        val voice = VoiceLayout(context)
        voice.setMediaPlayer(player)
        voice.setData("voice.amr" to 5)
        val bg = voice.findViewById<View>(R.id.ll_bg)
        bg.performClick()
        // Runs what the click queued on the main looper before isPlaying is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(player.isPlaying)
        // The first tap stops playback and the second is expected to start it again. With EMULATE,
        // a released player would throw here, so passing shows the stop left the player usable.
        bg.performClick()
        bg.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(player.isPlaying)
    }
}
