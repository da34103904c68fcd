/*
 * Holds a task's voice recordings and images in two grids, with a list of TContent for each grid
 * kept in the same order as that grid's child views. addContent inflates an item into the matching
 * grid and appends the content; content that is neither voice nor image is ignored. Each item's
 * delete control calls onClick, which removes both the view and the list entry at the same index.
 * The getters return these live lists, so they match what is shown.
 */
package com.zalnevia.teachers.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zalnevia.core.loader.GlideApp
import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.TContent
import com.zalnevia.widget.FixedGridLayout

class TaskContentLayout : LinearLayout, View.OnClickListener {

    private val glVoice by lazy {
        findViewById<FixedGridLayout>(R.id.gl_voice)
    }

    private val glImage by lazy {
        findViewById<FixedGridLayout>(R.id.gl_image)
    }

    private val voice by lazy { ArrayList<TContent>() }

    private val image by lazy { ArrayList<TContent>() }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleRes: Int) : super(context, attrs, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.layout_task_content, this)
    }

    fun addContent(content: TContent) {
        if (content.isVoice) {
            // The item is inflated without attaching it, and it is added to glVoice only after its
            // duration label is set.
            val voice = LayoutInflater.from(context).inflate(R.layout.item_voice_record, glVoice, false)
            val delete = voice.findViewById<View>(R.id.fl_delete)
            delete.setOnClickListener(this)
            val time = content.duration
            // second holds the remainder below 60 and minute the whole 60s, e.g. 125 gives "2:05".
            val second = time % 60
            val minute = (time - second) / 60
            val tvLength = voice.findViewById<TextView>(R.id.tv_voice_length)
            // Single-digit seconds get a leading zero; minutes are never padded.
            tvLength.text = "" + minute + ":" + (if (second > 9) "" else "0") + second
            glVoice.addView(voice)
            this.voice.add(content)
        } else if (content.isImage) {
            val item = LayoutInflater.from(context).inflate(R.layout.item_image, null)
            val imageView = item.findViewById<ImageView>(R.id.iv_image)
            val url = content.content
            // Glide loads the url asynchronously and shows the add-photo icon while loading and on
            // failure.
            GlideApp.with(imageView.context).load(url)
                    .placeholder(R.mipmap.common_me_icon_addphotos)
                    .error(R.mipmap.common_me_icon_addphotos)
                    .into(imageView)

            val delete = item.findViewById<View>(R.id.iv_delete)
            delete.setOnClickListener(this)
            glImage.addView(item)
            image.add(content)
        }
    }

    fun getImageContent(): ArrayList<TContent> = image

    fun getVoiceContent(): ArrayList<TContent> = voice

    /**
     * A delete of a voice or an image: removes its item and its content.
     */
    override fun onClick(v: View?) {
        var item = v!!
        // Climbs from the clicked delete view up to the grid's direct child, because the delete
        // control sits inside the item.
        while (item.parent != glVoice && item.parent != glImage) item = item.parent as View
        // The item's index in its grid equals its content's index in the matching list, because
        // both are appended together; the entry is removed before the view because indexOfChild
        // needs the item still in the grid.
        val grid = item.parent as FixedGridLayout
        (if (grid == glVoice) voice else image).removeAt(grid.indexOfChild(item))
        grid.removeView(item)
    }
}
