/*
 * Fills one list row with the student's name and number and the formatted submit time. Taps are
 * reported to the fragment's listener as the row's adapter position.
 */
package com.zalnevia.teachers.ui.task

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.STask
import com.zalnevia.widget.refresh.DataViewHolder

class ModifyTaskViewHolder(itemView: View, private val listener: (Int) -> Unit) : DataViewHolder<STask>(itemView), View.OnClickListener {
    private val tvUserInfo by lazy { itemView.findViewById<TextView>(R.id.tv_user_info) }
    private val tvSubmitTime by lazy { itemView.findViewById<TextView>(R.id.tv_submit_time) }
    init {
        itemView.setOnClickListener(this)
    }
    override fun onClick(v: View?) {
        // adapterPosition is NO_POSITION while the row is being removed or re-laid out, and
        // passing it on would index the data with -1.
        if (adapterPosition != RecyclerView.NO_POSITION) listener(adapterPosition)
    }

    override fun bind(data: STask, position: Int) {
        tvSubmitTime.text = "提交时间: ${data.submitTime.dateFormat("yyyy/MM/dd HH:mm")}"
        // Throws if the nested student object is null.
        tvUserInfo.text = "${data.student.name}-${data.student.student!!.no}"
    }

}
