/*
 * Binds one STask row to a "name-number" line and a formatted submit time. A click on the row
 * passes its current adapter position to the listener supplied by the fragment.
 */
package com.zalnevia.teachers.ui.task

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.STask
import com.zalnevia.widget.refresh.DataViewHolder

class ReviseTaskViewHolder(itemView: View, private val listener: (Int) -> Unit) : DataViewHolder<STask>(itemView), View.OnClickListener {

    private val tvUserInfo: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_user_info)
    }

    private val tvSubmitTime: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_submit_time)
    }

    init {
        itemView.setOnClickListener(this)
    }

    override fun bind(data: STask, position: Int) {
        tvSubmitTime.text = "提交时间: " + data.submitTime.dateFormat("yyyy/MM/dd HH:mm")
        // The !! throws if the student has no nested student record.
        tvUserInfo.text = "" + data.student.name + '-' + data.student.student!!.no
    }

    override fun onClick(v: View?) {
        // NO_POSITION is skipped so that the listener never indexes the data with -1 for a removed
        // row.
        if (adapterPosition != RecyclerView.NO_POSITION) listener(adapterPosition)
    }
}
