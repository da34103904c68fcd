/*
 * Spaces each RecyclerView item by the given dp margins plus room for a hairline, then paints that
 * hairline in the bottom gap. The offsets and the drawing share bottom and line, so the line sits
 * just under the item's bottom spacing.
 */
package com.zalnevia.widget.refresh

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Spaces items by left, top, right and bottom (dp) and draws a hairline under each item, indented
 * like the item.
 */
class Divider(context: Context, left: Int, top: Int, right: Int, bottom: Int) : RecyclerView.ItemDecoration() {

    /**
     * Converts dp to px: at density 3, 16 dp becomes 48 px.
     */
    private val density = context.resources.displayMetrics.density
    private val left = (left * density).toInt()
    private val top = (top * density).toInt()
    private val right = (right * density).toInt()
    private val bottom = (bottom * density).toInt()
    /**
     * Half a dp, but at least 1 px. Density 1.5 gives 0, raised to 1; density 4 gives 2.
     */
    private val line = Math.max(1, (density / 2).toInt())
    private val paint = Paint().apply { color = 0xFFE5E5E5.toInt() }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(left, top, right, bottom + line)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Starts below the child's bottom margin and the bottom spacing, which is the extra
            // line height reserved in getItemOffsets.
            val y = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin + bottom
            c.drawRect(child.left.toFloat(), y.toFloat(), child.right.toFloat(), (y + line).toFloat(), paint)
        }
    }
}
