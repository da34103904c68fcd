/*
 * Picks a grid column count by dividing the screen width by the wanted cell width and rounding,
 * with a minimum of one.
 */
package com.zalnevia.widget.matisse.internal.utils

import android.content.Context

object UIUtils {

    fun spanCount(context: Context, gridExpectedSize: Int): Int {
        val screenWidth: Float = context.resources.displayMetrics.widthPixels.toFloat()
        // For example, 1080 px / 350 = 3.09, which rounds to 3.
        val spanCount = Math.round(screenWidth / gridExpectedSize)
        return if (spanCount == 0) {
            1
        } else spanCount
    }

}
