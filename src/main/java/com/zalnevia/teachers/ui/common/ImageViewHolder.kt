/*
 * Shows one image from a string source with a delete badge, and reports clicks on either view
 * along with the row position saved at the last bind.
 */
package com.zalnevia.teachers.ui.common

import android.view.View
import android.widget.ImageView
import com.zalnevia.core.loader.GlideApp
import com.zalnevia.teachers.R
import com.zalnevia.widget.refresh.DataViewHolder

class ImageViewHolder(itemView: View, private val listener: ((view: View, index: Int) -> Unit)?) :
    DataViewHolder<String>(itemView), View.OnClickListener {

    private val ivImage by lazy { itemView.findViewById<ImageView>(R.id.iv_image) }
    private val ivDelete by lazy { itemView.findViewById<ImageView>(R.id.iv_delete) }
    private   var index=0;
    init {
        ivImage.setOnClickListener(this)
        ivDelete.setOnClickListener(this)
    }

    override fun bind(data: String, position: Int) {
        GlideApp.with(ivImage.context).load(data)
            .placeholder(R.mipmap.common_me_icon_addphotos)
            .error(R.mipmap.common_me_icon_addphotos).into(ivImage)
        // An empty string marks a slot with no image, so the delete badge is hidden; INVISIBLE
        // keeps its layout space.
        if (data==""){
            ivDelete.visibility= View.INVISIBLE
        }else{
            ivDelete.visibility= View.VISIBLE
        }
        index=position
    }

    override fun onClick(v: View?) {
        // Passing the clicked view, image or badge, lets the listener tell the two apart.
        listener?.invoke(v!!, index)
    }
}
