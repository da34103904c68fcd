/*
 * A ConstraintLayout that inflates layout_task_statistical into itself and fills its first four
 * children, each cast to StatisticalLayout, with a label and a count. onMeasure sizes each child's
 * layout params to a square with a side equal to this layout's measured height.
 */
package com.zalnevia.teachers.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater

import com.zalnevia.teachers.R

class LinearSpreadLayout : ConstraintLayout {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleRes: Int = 0) : super(context, attrs, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.layout_task_statistical, this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val lastIndex = childCount - 1
        for (i in 0..lastIndex) {
            // The params change after super.onMeasure, so it does not affect the measurement
            // already taken in this pass.
            getChildAt(i).layoutParams.width = measuredHeight
            getChildAt(i).layoutParams.height = measuredHeight
        }
    }

    fun setStatisticalData(data: List<Pair<String, Int>>) {
        // Entries past the fourth are dropped, and an empty list changes nothing.
        for (i in 0 until Math.min(data.size, 4)) {
            setStatisticalData(data[i], i)
        }
    }

    fun setStatisticalData(data: Pair<String, Int>, index: Int) {
        // Indices outside 0..3 are ignored. The child at an accepted index must be a
        // StatisticalLayout, or the cast throws.
        if (index >= 0 && index <= 3) {
            val layout = getChildAt(index) as StatisticalLayout
            // StatisticalLayout.setActivated passes this state on to both of its text views.
            layout.isActivated = true
            layout.setItem(data.first)
            layout.setCount(data.second.toString())
        }
    }
}
