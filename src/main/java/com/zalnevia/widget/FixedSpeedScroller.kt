package com.zalnevia.widget

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

/**
 * A Scroller whose every scroll lasts the given duration in milliseconds.
 */
internal class FixedSpeedScroller(context: Context, interpolator: Interpolator?, private val duration: Int) :
        Scroller(context, interpolator) {

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, this.duration)
    }
}
