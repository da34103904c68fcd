/*
 * Renders one row of a class attendance timeline from a triple of attendance counts, a date value
 * and a flag that says whether this row opens a new date. The top timeline segment is hidden only
 * for the first adapter position. The date heading and its marker show only when the flag is true.
 * Taps report the current adapter position to the listener.
 */
package com.zalnevia.teachers.ui.attendance

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.ACCount
import com.zalnevia.teachers.widget.AttendanceInfoLayout
import com.zalnevia.widget.refresh.DataViewHolder

class ClassAttendanceViewHolder(
    itemView: View,
    private val listener: (Int) -> Unit
) : DataViewHolder<Triple<ACCount, Long, Boolean>>(itemView), View.OnClickListener {

    private val tvAttendanceDate: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_attendance_date) }
    private val tvClassName: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_class_name) }
    private val ailAttendance: AttendanceInfoLayout by lazy { itemView.findViewById<AttendanceInfoLayout>(R.id.ail_attendance) }
    private val vSolid: View by lazy { itemView.findViewById<View>(R.id.v_solid) }
    private val vTimeLineTop: View by lazy { itemView.findViewById<View>(R.id.v_time_line_top) }

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (adapterPosition != RecyclerView.NO_POSITION) listener(adapterPosition)
    }

    override fun bind(data: Triple<ACCount, Long, Boolean>, position: Int) {
        // This checks adapterPosition rather than the position argument; hiding the top segment at
        // 0 makes the line start at the first row.
        if (adapterPosition == 0) {
            vTimeLineTop.visibility = View.INVISIBLE
        } else {
            vTimeLineTop.visibility = View.VISIBLE
        }

        // Both branches set visibility explicitly because a recycled holder keeps whatever
        // visibility the previous row left.
        if (!data.third) {
            vSolid.visibility = View.GONE
            tvAttendanceDate.visibility = View.GONE
        } else {
            vSolid.visibility = View.VISIBLE
            tvAttendanceDate.visibility = View.VISIBLE
            tvAttendanceDate.text = data.second.dateFormat("yyyy年MM月dd日(E)")
        }

        tvClassName.text = data.first.clazz.name
        ailAttendance.setStatisticalData(data.first.toPair())
    }
}
