/*
 * Image view whose measured height follows the drawable's aspect ratio at whatever width it is
 * given.
 */
package com.zalnevia.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class ScaleHeightImageView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ImageView(context, attrs, defStyle) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (drawable != null) {
            // For example, a width of 1080 and a 200x100 drawable give ceil(540.0) + 0.5 = 540.5,
            // which toInt truncates to 540.
            val width = MeasureSpec.getSize(widthMeasureSpec)
            //高度根据使得图片的宽度充满屏幕重新定义高度
            val height = (Math.ceil(width.toDouble() * drawable.intrinsicHeight / drawable.intrinsicWidth) + 0.5f).toInt()
            setMeasuredDimension(width, height)
        } else {
            // With no drawable there is no ratio, so normal ImageView measuring applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }


}
