/*
 * Draws a tab label that gains an underline in colour c1 while it is selected, with the underline
 * centred under the text at the bottom edge. The colour is set once in the constructor, and onDraw
 * rebuilds the single reused Rect on every selected draw.
 */
package com.zalnevia.teachers.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

import com.zalnevia.teachers.R

class TabIndicatorView : TextView {
    private val indicatorPaint by lazy { Paint() }
    private val rect by lazy { Rect() }
    /**
     * Underline thickness in dp, converted to pixels at draw time; the default is 2.
     */
    var indicateHeight: Int = 2

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleRes: Int) : super(context, attrs, defStyleRes) {
        indicatorPaint.color = ContextCompat.getColor(context, R.color.c1)
        gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (isSelected) {
            // Underline as wide as the text, indicateHeight dp tall, at the bottom edge
            val length = paint.measureText(this.text.toString()).toInt()
            // For example, a view 200 px wide with text measuring 80 px gives left 60 and right
            // 140.
            val all = width - length
            val left = all / 2
            // For example, density 3.0 with indicateHeight 2 gives 6.5, truncated to 6 px above
            // the bottom.
            val top = height - (context.resources.displayMetrics.density * indicateHeight + 0.5f).toInt()
            val right = length + left
            val bottom = height
            rect.set(left, top, right, bottom)
            canvas!!.drawRect(rect, indicatorPaint)
        }
    }
}
