/*
 * Shows a notification entry by inflating a fixed layout into this FrameLayout at construction and
 * exposing setters for its content and date text.
 */
package com.zalnevia.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalnevia.widget.R

class NotifyLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
    private val ivTypeIcon: ImageView by lazy { findViewById<ImageView>(R.id.tv_notify_type) }
    private val tvTitle: TextView by lazy { findViewById<TextView>(R.id.tv_notify_type) }
    private val tvContent: TextView by lazy { findViewById<TextView>(R.id.tv_notify_content) }
    private val tvDate: TextView by lazy { findViewById<TextView>(R.id.tv_date) }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_notify_menu, this)
    }

    /**
     * The text view is found lazily on the first setter call, which comes after init has inflated
     * the layout.
     */
    fun setNotifyContent(content: String) {
        tvContent.text = content
    }
    fun setDate(date:String) {
        tvDate.text=date
    }
}
