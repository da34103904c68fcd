/*
 * Builds a menu row by inflating a fixed layout into this FrameLayout and filling its title,
 * subtitle, subtitle colour, icon, badge image and top and bottom divider lines from XML
 * attributes, once, during construction. The child views are looked up lazily by id, so no lookup
 * happens before init has inflated the layout. Afterwards, only the subtitle can be changed,
 * through setSubTitle.
 */
package com.zalnevia.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalnevia.widget.R

class LandMenuLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet?, defStyleRes: Int = 0)
    : FrameLayout(context, attrs, defStyleRes) {
    private val tvTitle: TextView by lazy { findViewById<TextView>(R.id.tv_land_menu) }
    private val ivIcon: ImageView by lazy { findViewById<ImageView>(R.id.iv_land_menu_icon) }
    private val tvSubTitle: TextView by lazy { findViewById<TextView>(R.id.tv_land_menu_sub_title) }
    private val ivHint: ImageView by lazy { findViewById<ImageView>(R.id.iv_land_menu_hint) }
    private val vLineBottom: View by lazy { findViewById<View>(R.id.v_land_menu_line_b) }
    private val vLineTop: View by lazy { findViewById<View>(R.id.v_land_menu_line_t) }


    init {

        // Inflation has to come first, because the lazy view properties are read right after this
        // and would find no children before the layout is attached here.
        View.inflate(context, R.layout.layout_land_menu, this)
        val typed = context.obtainStyledAttributes(
                attrs, R.styleable.LandMenuLayout, 0, 0
        )
        // Each attribute is applied only when it is present, so a view keeps whatever the layout
        // file gave it for any attribute that is left out.
        if (typed.hasValue(R.styleable.LandMenuLayout_menu_title)) {

            tvTitle.text = typed.getString(R.styleable.LandMenuLayout_menu_title)
        }
        if (typed.hasValue(R.styleable.LandMenuLayout_menu_sub_title)) {

            tvSubTitle.text = typed.getString(R.styleable.LandMenuLayout_menu_sub_title)
        }
        if (typed.hasValue(R.styleable.LandMenuLayout_menu_sub_title_color)) {

            tvSubTitle.setTextColor(typed.getColor(R.styleable.LandMenuLayout_menu_sub_title_color, 0))
        }
        if (typed.hasValue(R.styleable.LandMenuLayout_menu_icon)) {

            ivIcon.setImageResource(typed.getResourceId(R.styleable.LandMenuLayout_menu_icon, 0))
        }
        if (typed.hasValue(R.styleable.LandMenuLayout_menu_badge)) {

            ivHint.setImageResource(typed.getResourceId(R.styleable.LandMenuLayout_menu_badge, 0))
        }
        // bit 1 shows the top line, bit 2 the bottom line
        val line = typed.getInt(R.styleable.LandMenuLayout_menu_line, 0)
        // For example, menu_line 3 shows both lines, 2 shows only the bottom line, and the default
        // 0 hides both.
        vLineTop.visibility = if (line and 1 > 0) View.VISIBLE else View.GONE
        vLineBottom.visibility = if (line and 2 > 0) View.VISIBLE else View.GONE

        // All attributes are read before this point, because the typed array must not be used
        // after it is recycled.
        typed.recycle()
    }

    /**
     * Changes only the subtitle text; the title, icon, colour and lines keep the values set from
     * XML.
     */
    fun setSubTitle(subTitle: String) {
        tvSubTitle.text = subTitle
    }

}
