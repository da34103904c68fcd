/*
 * Measures itself as a square. The side is the smaller of the two spec sizes, or the larger when
 * either is zero. Each child is measured with an EXACTLY spec of that side minus the child's end
 * margin, the same spec for both axes.
 */
package com.zalnevia.teachers.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import kotlin.math.max
import kotlin.math.min

class SquareFrameLayout : FrameLayout {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleRes: Int = 0) : super(context, attrs, defStyleRes)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        Log.i(TAG, "$widthSize, $heightSize")
        // A zero in either size would make min zero, so max picks the other size: 0 and 300 give
        // 300, while 400 and 300 also give 300.
        val suggestWidth: Int = if (widthSize == 0 || heightSize == 0) {
            max(widthSize, heightSize)
        } else {
            min(widthSize, heightSize)
        }

        val lastIndex = childCount - 1
        for (i in 0..lastIndex) {
            getChildAt(i).run {
                // measureChild still applies this layout's padding and the child's own layout
                // params to the EXACTLY spec. Only marginEnd is subtracted here.
                MeasureSpec.makeMeasureSpec(suggestWidth - (layoutParams as LayoutParams).marginEnd, MeasureSpec.EXACTLY).apply {
                    measureChild(this@run, this, this)
                }
            }
        }

        // Replaces the size that super.onMeasure set.
        setMeasuredDimension(suggestWidth, suggestWidth)
    }

    companion object {
        private const val TAG = "SquareFrameLayout"
    }
}
