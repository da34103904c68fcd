/*
 * Recycler adapter over image source strings that inflates item_image rows and builds an
 * ImageViewHolder for each.
 */
package com.zalnevia.teachers.ui.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalnevia.teachers.R
import com.zalnevia.widget.refresh.BaseRecyclerAdapter

class ImageAdapter : BaseRecyclerAdapter<String, ImageViewHolder>() {

    /**
     * Each holder captures this at creation, so assign it before rows are inflated.
     */
    var listener: ((view: View, index: Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ImageViewHolder {
        val view =
            LayoutInflater.from(parent!!.context).inflate(R.layout.item_image, parent, false)
        return ImageViewHolder(view, listener)
    }
}
