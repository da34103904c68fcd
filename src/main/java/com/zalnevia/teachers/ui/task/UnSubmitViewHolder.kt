/*
 * Fills one task row with the student's name and number; tapping the row does nothing.
 */
package com.zalnevia.teachers.ui.task

import android.view.View
import android.widget.TextView
import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.STask
import com.zalnevia.widget.refresh.DataViewHolder

class UnSubmitViewHolder(itemView: View) : DataViewHolder<STask>(itemView) {
    private val tvUserName: TextView by lazy {
        itemView.findViewById<TextView>(R.id.tv_student_info)
    }

    override fun bind(data: STask, position: Int) {
        // Joins the two values with a hyphen, so name "A" and number "7" give "A-7". This throws
        // if student.student is null.
        tvUserName.text = "${data.student.name}-${data.student.student!!.no}"
    }

    override fun onClick(v: View?) {
    }
}
