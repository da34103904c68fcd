/*
 * Arranges children in a grid of four equal-width columns, filled row by row, with every cell as
 * tall as the first child. onMeasure lets the first child choose its height, forces that height on
 * the rest and sums the rows. onLayout then places each child at its column and row offset from
 * those measured sizes.
 */
package com.zalnevia.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup

class FixedGridLayout : ViewGroup {

    /**
     * rowCount rounds up: 9 children give 9 / 4 = 2 full rows plus 1 for the remainder, so 3.
     */
    private var columnCount = 4
    private val rowCount
        get() = childCount / columnCount + if (childCount % columnCount == 0) 0 else 1

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleRes: Int) : super(context, attrs, defStyleRes) {

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //每个元素的宽度由父容器的宽度和左右的padding决定
        if (childCount > 0) {
            // E.g. a 1000 px width with 20 px padding on each side leaves 960, so each column is
            // 240 px; any remainder of the division stays empty.
            val parentWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingStart - paddingEnd
            val verticalPadding = paddingTop + paddingBottom
            getChildAt(0).run {
                val childWidth = MeasureSpec.makeMeasureSpec(parentWidth / columnCount, MeasureSpec.EXACTLY)
                // Only the first child gets an unbounded height, and its measured height is given to
                // every other child and sets every row in the total height below.
                measure(childWidth, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.UNSPECIFIED))
                for (i in 1 until childCount) {
                    getChildAt(i).measure(childWidth, MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY))
                }
                // E.g. 3 rows of a 300 px first child plus 40 px vertical padding give 940.
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rowCount * measuredHeight + verticalPadding)
            }
        } else {
            // With no children the height is forced to minimumHeight.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(minimumHeight, MeasureSpec.EXACTLY))
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        Log.i("FixedGridLayout", "l:$l  t:$t  r:$r  b:$b")
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val nRow = i / columnCount
            val nColumn = i % columnCount
            // Each offset uses the child's own measured size, which onMeasure made equal for all
            // children, so the cells line up.
            val left = paddingStart + nColumn * child.measuredWidth
            val top = paddingTop + nRow * child.measuredHeight
            val right = left + child.measuredWidth
            val bottom = top + child.measuredHeight
            Log.i("FixedGridLayout:$i", "$i -> $left, $top, $right, $bottom")
            child.layout(left, top, right, bottom)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
    }

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams {
        return LayoutParams(context, attrs)
    }

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams {
        return LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean {
        return p is LayoutParams
    }

    companion object {
        /**
         * onMeasure never reads the width and height held here.
         */
        class LayoutParams : ViewGroup.LayoutParams {
            constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

            constructor(width: Int, height: Int) : super(width, height)

            constructor(layoutParams: LayoutParams) : super(layoutParams)
        }
    }
}
