/*
 * Rebuilds a circular clip path on every draw so it follows size changes, then draws the normal
 * ImageView content inside it.
 */
package com.zalnevia.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An ImageView clipped to the largest circle that fits its bounds.
 */
class CircleImageView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ImageView(context, attrs, defStyle) {

    private val clip = Path()

    override fun onDraw(canvas: Canvas) {
        clip.reset()
        // e.g. 200×100 gives centre (100, 50) and radius 50.
        clip.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW)
        val count = canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        // Restoring the saved count keeps the clip from affecting later drawing on this canvas.
        canvas.restoreToCount(count)
    }
}
