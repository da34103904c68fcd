/*
 * Binds one completed-submission row with the submit time, student name with number, and score. A
 * click anywhere on the row passes the current adapter position to the listener.
 */
package com.zalnevia.teachers.ui.task

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.STask
import com.zalnevia.widget.refresh.DataViewHolder

class CompleteTaskViewHolder(itemView: View, private val listener: (position: Int) -> Unit) : DataViewHolder<STask>(itemView), View.OnClickListener {

    private val tvUserInfo: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_user_info)
    }
    private val tvSubmitTime: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_submit_time)
    }
    private val tvScore: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_score)
    }

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Clicks are ignored while the holder has no adapter position.
        if (adapterPosition != RecyclerView.NO_POSITION) listener.invoke(adapterPosition)
    }

    override fun bind(data: STask, position: Int) {
        // The pattern yields a four-digit year and 24-hour time, for example 09:05.
        tvSubmitTime.text = "提交时间: ${data.submitTime.dateFormat("yyyy/MM/dd HH:mm")}"
        // Requires data.student.student to be non-null, otherwise the !! throws while binding.
        tvUserInfo.text = "${data.student.name}-${data.student.student!!.no}"
        tvScore.text = "${data.score} 分"
    }
}
