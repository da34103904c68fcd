/*
 * Provides a toolbar view that inflates its own layout into itself, paints a fixed background
 * color, and offers setters for the title, the menu text or background, the left image and two
 * click handlers. Each setter returns this so that calls can be chained after construction.
 */
package com.zalnevia.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

class TitleLayout(context: Context, attrs: AttributeSet?, defStyleRes: Int) : FrameLayout(context, attrs, defStyleRes) {
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The lookups are lazy, so they resolve only on first use by a setter. By then, init has
     * already inflated the layout that holds these ids.
     */
    private val tvTitle by lazy { findViewById<TextView>(R.id.tv_toolbar_title) }
    private val ivTitleLeft by lazy { findViewById<ImageView>(R.id.iv_title_left) }
    private val tvTitleMenu by lazy { findViewById<TextView>(R.id.tv_title_menu) }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_toolbar, this)
        setBackgroundColor(context.resources.getColor(R.color.blue_main))
    }

    fun setTitle(title: String): TitleLayout {
        tvTitle.text = title
        return this
    }

    fun setMenu(menu: String): TitleLayout {
        tvTitleMenu.text = menu
        return this
    }

    fun setImageResId(resId: Int): TitleLayout {
        ivTitleLeft.setImageResource(resId)
        return this
    }

    /**
     * The resource becomes the menu text view's background rather than an image, so it can show an
     * icon alongside or instead of the menu text.
     */
    fun setMenuResId(resId: Int): TitleLayout {
        tvTitleMenu.setBackgroundResource(resId)
        return this
    }

    /**
     * The lambda is wrapped in a new click listener, so each call replaces any handler set earlier
     * on the menu view.
     */
    fun setOnMenuClickListener(listener: (View) -> Unit): TitleLayout {
        tvTitleMenu.setOnClickListener {
            listener(it)
        }
        return this
    }

    fun setOnBackClickListener(listener: (View) -> Unit): TitleLayout {
        ivTitleLeft.setOnClickListener {
            listener(it)
        }
        return this
    }
}
