/*
 * Draws three rounded bars whose heights come from phase, a value a ValueAnimator sweeps from 0 to
 * 1 every 900ms. With no animator, each bar uses its fixed height from REST; startAnimation and
 * stopAnimation create and drop the animator, and onDraw switches on whether it exists.
 */
package com.zalnevia.widget.indicator

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * Three vertical bars that rise and fall in turn while animating, and stand still otherwise.
 */
class LoadingIndicatorView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }
    private val bar = RectF()
    /**
     * Current point in the cycle, 0 to 1; only the update listener and stopAnimation write it.
     */
    private var phase = 0f
    private var animator: ValueAnimator? = null

    fun setIndicatorColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun show() {
        visibility = View.VISIBLE
    }

    /**
     * Like the library's View.hide, the view keeps its space.
     */
    fun hide() {
        stopAnimation()
        visibility = View.INVISIBLE
    }

    fun startAnimation() {
        // A second start while running keeps the current animator instead of stacking another.
        if (animator?.isRunning == true) return
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 900
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                phase = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun stopAnimation() {
        animator?.cancel()
        animator = null
        // Dropping the animator and resetting phase makes the next draw use the resting heights.
        phase = 0f
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = (16 * resources.displayMetrics.density).toInt()
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = (width - paddingLeft - paddingRight).toFloat()
        val h = (height - paddingTop - paddingBottom).toFloat()
        // Three bars with equal gaps between them take five bar widths, e.g. w 30 gives bars 6
        // wide starting at 0, 12 and 24.
        val barWidth = w / (BARS * 2 - 1)
        for (i in 0 until BARS) {
            // Each bar is a third of a cycle behind the previous one
            val t = (phase + i.toFloat() / BARS) % 1f
            // Scale runs from 1 at t 0 down to 0.3 at t 0.5 and back to 1, so no bar ever
            // vanishes.
            val scale = if (animator == null) REST[i] else 0.3f + 0.7f * Math.abs(1f - 2f * t)
            val barHeight = h * scale
            val left = paddingLeft + i * 2 * barWidth
            val top = paddingTop + (h - barHeight) / 2
            bar.set(left, top, left + barWidth, top + barHeight)
            canvas.drawRoundRect(bar, barWidth / 2, barWidth / 2, paint)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the endless animator once the view leaves the window.
        animator?.cancel()
    }

    companion object {
        private const val BARS = 3
        private val REST = floatArrayOf(0.5f, 1f, 0.75f)
    }
}
