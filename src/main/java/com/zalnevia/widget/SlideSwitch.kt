/*
 * Keeps its state in one flag that both the click path and setOn redraw from; only the click path
 * calls the listener, after the flag has flipped, so the listener sees the new value.
 */
package com.zalnevia.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * An on/off switch. A tap flips it and tells the listener; setOn changes it silently.
 */
class SlideSwitch @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val track = RectF()
    private var on = false
    private var listener: ((Boolean) -> Unit)? = null

    val isOn: Boolean
        get() = on

    init {
        isClickable = true
        setOnClickListener {
            on = !on
            invalidate()
            listener?.invoke(on)
        }
    }

    fun setOn(on: Boolean) {
        this.on = on
        invalidate()
    }

    fun setOnSwitchStateChangeListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        // Asks for 50×30dp, which resolveSize keeps unless the parent gives an exact size or a
        // smaller limit.
        setMeasuredDimension(resolveSize((50 * density).toInt(), widthMeasureSpec),
                resolveSize((30 * density).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Half the height as corner radius makes the track ends semicircles and places the thumb
        // centre at one of them.
        val radius = height / 2f
        track.set(0f, 0f, width.toFloat(), height.toFloat())
        paint.color = if (on) COLOR_ON else COLOR_OFF
        canvas.drawRoundRect(track, radius, radius, paint)
        paint.color = Color.WHITE
        // e.g. width 100 and height 60: radius 30, inset 6, a thumb of radius 24 centred at x 70
        // when on and 30 when off.
        val inset = height / 10f
        val cx = if (on) width - radius else radius
        canvas.drawCircle(cx, radius, radius - inset, paint)
    }

    companion object {
        private const val COLOR_ON = 0xFF4CD964.toInt()
        private const val COLOR_OFF = 0xFFD8D8D8.toInt()
    }
}
