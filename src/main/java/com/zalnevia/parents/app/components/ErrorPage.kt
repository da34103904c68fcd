package com.zalnevia.parents.app.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.components.IPage

/**
 * The page of an empty or failed list: an image and a text; an empty text shows defaultEmpty.
 */
class ErrorPage(context: Context, imgRes: Int, private val defaultEmpty: String) : IPage {
    private val root: View = LayoutInflater.from(context).inflate(R.layout.layout_error_page, null)
    private val ivErrorImg = root.findViewById<ImageView>(R.id.iv_error_image)
    private val tvErrorMsg = root.findViewById<TextView>(R.id.tv_error_msg)

    init {
        // -1 means no image (the task submission tabs pass it)
        if (imgRes != -1) ivErrorImg.setImageResource(imgRes)
    }

    override fun root() = root

    override fun setImage(resId: Int) {
        ivErrorImg.setImageResource(resId)
    }

    override fun showMsg(msg: String) {
        tvErrorMsg.text = if (msg.isEmpty()) defaultEmpty else msg
    }
}
