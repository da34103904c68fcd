/*
 * Builds a 2×4 grid of StatisticalLayout cells in code and fills them in index order from a list
 * of label/count pairs; cell i sits in row i / 4, column i % 4.
 */
package com.zalnevia.teachers.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

/**
 * The eight attendance counts (ACCount.toPair() order) in two rows of four. Once a listener is
 * set, a tap selects the item and reports its index; until then taps reach the parent.
 */
class AttendanceInfoLayout : LinearLayout {
    private val items = ArrayList<StatisticalLayout>()

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleRes: Int = 0) : super(context, attrs, defStyleRes) {
        orientation = VERTICAL
        // 6dp of vertical padding per cell, e.g. 12px at density 2.
        val pad = (resources.displayMetrics.density * 6).toInt()
        for (r in 0 until 2) {
            val row = LinearLayout(context)
            for (c in 0 until 4) {
                val item = StatisticalLayout(context, null)
                item.orientation = VERTICAL
                item.gravity = Gravity.CENTER
                item.setPadding(0, pad, 0, pad)
                // Zero width with weight 1 gives the four cells equal shares of the row.
                row.addView(item, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                items.add(item)
            }
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setStatisticalData(data: List<Pair<String, Int>>) {
        // Pairs past the eighth are ignored; with fewer than eight, the remaining cells keep
        // whatever they showed before.
        for (i in 0 until Math.min(data.size, items.size)) {
            items[i].isActivated = true
            items[i].setItem(data[i].first)
            items[i].setCount(data[i].second.toString())
        }
    }

    fun setOnItemClickListener(l: (Int, View) -> Unit) {
        items.forEachIndexed { index, item ->
            item.setOnClickListener { v ->
                items.forEachIndexed { i, it -> it.isSelected = i == index }
                l(index, v)
            }
        }
    }
}
