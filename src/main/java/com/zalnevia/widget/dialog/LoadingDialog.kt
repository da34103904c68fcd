/*
 * Builds its whole layout in code: a dark rounded panel holding a ProgressBar above a white
 * message line, in a dialog with no title. The constructor is private, so instances come from
 * Builder.create, and show(message) sets the text before showing.
 */
package com.zalnevia.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A modal spinner with a line of text, shown while a request runs.
 */
class LoadingDialog private constructor(context: Context) : Dialog(context) {

    private val tvMessage = TextView(context)

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val density = context.resources.displayMetrics.density
        val padding = (20 * density).toInt()
        tvMessage.setTextColor(Color.WHITE)
        // Half the padding, 10dp, separates the text from the spinner.
        tvMessage.setPadding(0, padding / 2, 0, 0)
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            minimumWidth = (120 * density).toInt()
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                setColor(0xCC000000.toInt())
                cornerRadius = 8 * density
            }
            addView(ProgressBar(context))
            addView(tvMessage)
        })
        // The window's own background is made transparent so only the rounded panel shows.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Neither back nor an outside tap closes it; the caller has to dismiss it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun show(message: String) {
        tvMessage.text = message
        show()
    }

    class Builder(private val context: Context) {
        fun create() = LoadingDialog(context)
    }
}
