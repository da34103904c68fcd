/*
 * Shows a short custom toast at the top of the screen in one of two styles that differ only in the
 * layout inflated. Each call builds a new Toast, sets the layout's content text and, for a nonzero
 * drawable id, its icon, then shows it; the calls share no state.
 */
package com.zalnevia.widget.toast

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import com.zalnevia.widget.R

object XToast {
    fun danger(context: Context, text: String, @DrawableRes resId: Int = 0) {
        val toast = Toast(context)
        val dangerView = LayoutInflater.from(context).inflate(R.layout.toast_danger, null)
        val contentTextView = dangerView.findViewById<TextView>(R.id.tv_toast_content)
        // Zero is the default and keeps the icon the layout already has; any other value must name
        // a drawable.
        if (resId != 0) {
            val iv_icon = dangerView.findViewById<ImageView?>(R.id.iv_toast_icon)
            iv_icon!!.setImageResource(resId)
        }
        contentTextView.text = text
        toast.view = dangerView
        toast.setGravity(Gravity.TOP, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        toast.show()
    }

    fun success(context: Context, text: String, @DrawableRes resId: Int = 0) {
        val toast = Toast(context)
        val successView = LayoutInflater.from(context).inflate(R.layout.toast_success, null)
        val contentTextView = successView.findViewById<TextView>(R.id.tv_toast_content)
        // Same rule as in danger: zero keeps the layout's own icon.
        if (resId != 0) {
            val iv_icon = successView.findViewById<ImageView?>(R.id.iv_toast_icon)
            iv_icon!!.setImageResource(resId)
        }
        contentTextView.text = text
        toast.view = successView
        toast.setGravity(Gravity.TOP, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        toast.show()
    }
}
