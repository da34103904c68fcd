/*
 * Gives items of a RecyclerView in a GridLayoutManager fixed gaps of distanceH and distanceV units
 * of divider_base. Each call to getItemOffsets finds the item's column and row from its adapter
 * position and gives each side a share of the gap, so that the shares of neighbouring cells add up
 * to one full gap. With spreadInside the outer edges get nothing; otherwise they get a full gap as
 * well.
 */
package com.zalnevia.teachers.widget

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.zalnevia.teachers.R

class GridDivider(
        context: Context,
        private val distanceH: Int = 0,
        private val distanceV: Int = 0,
        private val spreadInside: Boolean = false
) : RecyclerView.ItemDecoration() {
    private val insets: Int = context.resources.getDimensionPixelOffset(R.dimen.divider_base)

    override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
        super.getItemOffsets(outRect, view, parent, state)
        // Local values shadow the constructor properties, converting them from units to pixels.
        val distanceH =  distanceH * insets
        val distanceV = distanceV * insets
        val spanCount = (parent!!.layoutManager as GridLayoutManager).spanCount
        val column = parent.getChildAdapterPosition(view) % spanCount
        val rowCount = Math.ceil(parent.adapter.itemCount / spanCount.toDouble())
        val row = parent.getChildAdapterPosition(view) / spanCount
        if (spreadInside) {
            val horizontalDistance = distanceH * (spanCount - 1) / spanCount.toFloat()
            // Neighbours sum to distanceH, and the outer edges get none: 0/20, 10/10 and 20/0.
            val left = column / (spanCount - 1).toFloat() * horizontalDistance
            val right = (spanCount - 1 - column) / (spanCount - 1).toFloat() * horizontalDistance
            // Vertical counterpart of the horizontal split: top and bottom scale with
            // row/(rowCount-1), so the first row has no top offset and the last row none at the
            // bottom.
            val verticalDistance =  distanceV * (rowCount - 1).toFloat() / rowCount
            val top = row.toFloat() / (rowCount - 1) * verticalDistance
            val bottom = (rowCount - 1 - row).toFloat() / (rowCount - 1) * verticalDistance
            outRect!!.set((left + .5f).toInt(), (top + .5f).toInt(), (right + .5f).toInt(), (bottom + .5f).toInt())
        } else {
            // Outer edges get a full distanceH and neighbours share one: spanCount 2 and distanceH
            // 20 give column 0 left 20 and right 10, column 1 left 10 and right 20.
            val left = (spanCount - column) / spanCount.toFloat() * distanceH
            val right = (column + 1) / spanCount.toFloat() * distanceH
            // Same rule per row, with rowCount as the rounded-up number of rows.
            val top = (rowCount - row).toFloat() / rowCount * distanceV
            val bottom = (row + 1).toFloat() / rowCount * distanceV
            outRect!!.set((left + .5f).toInt(), (top + .5f).toInt(), (right + .5f).toInt(), (bottom + .5f).toInt())
        }
    }
}
