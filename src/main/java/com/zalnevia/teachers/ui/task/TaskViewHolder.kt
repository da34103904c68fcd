/*
 * Binds one task row: class name, task time, subject icon, title, deadline and, for online tasks
 * that have counts, submission statistics. A tap reports the holder's adapter position to the
 * listener, and the list screen uses that position to look up the task.
 */
package com.zalnevia.teachers.ui.task

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.Task
import com.zalnevia.teachers.widget.LinearSpreadLayout
import com.zalnevia.widget.refresh.DataViewHolder
import java.util.Date

class TaskViewHolder(itemView: View, private val listener: (Int) -> Unit) : DataViewHolder<Task>(itemView), View.OnClickListener {

    /**
     * Each view is found on first use and cached for the life of this holder.
     */
    private val tvClassName by lazy { itemView.findViewById<TextView>(R.id.tv_class_name) }
    private val tvDate by lazy { itemView.findViewById<TextView>(R.id.tv_date) }
    private val ivSubjectIcon by lazy { itemView.findViewById<ImageView>(R.id.iv_subject_icon) }
    private val tvTaskName by lazy { itemView.findViewById<TextView>(R.id.tv_task_name) }
    private val tvDeadline by lazy { itemView.findViewById<TextView>(R.id.tv_task_dead_line) }
    private val lslSubmitInfo by lazy { itemView.findViewById<LinearSpreadLayout>(R.id.lsl_submit_info) }

    init {
        itemView.setOnClickListener(this)
    }

    override fun bind(data: Task, position: Int) {
        tvClassName.text = data.clazz?.name

        // Show the year only for tasks outside the current year
        if (Date().year == Date(data.time).year) {
            // Date.year counts years since 1900, but since both sides use it only equality
            // matters; a time from the previous year takes the yyyy form.
            tvDate.text = data.time.dateFormat("MM/dd HH:mm")
        } else {
            tvDate.text = data.time.dateFormat("yyyy/MM/dd HH:mm")
        }
        ivSubjectIcon.setImageResource(data.subjectIcon)
        // A null or blank name falls back to the subject followed by the word for homework.
        tvTaskName.text = if (data.name.isNullOrBlank()) {
            data.subject + "作业"
        } else {
            data.name
        }
        tvDeadline.text = "截止时间: " + data.deadline.dateFormat("yyyy/MM/dd HH:mm")

        // The statistics bar shows only for online tasks with non-null counts. Otherwise it is set
        // GONE, so a recycled row does not keep the previous task's numbers.
        if (data.isOnline && data.counts != null) {
            lslSubmitInfo.visibility = View.VISIBLE
            lslSubmitInfo.setStatisticalData(data.counts.toPair())
        } else {
            lslSubmitInfo.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        // The position is NO_POSITION when the item was removed or layout is pending, and then the
        // click is dropped instead of passing -1 to the listener.
        if (adapterPosition != RecyclerView.NO_POSITION) listener.invoke(adapterPosition)
    }
}
