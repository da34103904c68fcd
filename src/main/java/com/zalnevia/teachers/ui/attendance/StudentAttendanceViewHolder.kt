/*
 * Binds a User to a StudentAttendanceLayout and turns clicks inside that layout into listener
 * calls. Each call carries the row's adapter position and the Int that the layout reports.
 */
package com.zalnevia.teachers.ui.attendance

import android.support.v7.widget.RecyclerView
import android.view.View
import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.User
import com.zalnevia.teachers.widget.StudentAttendanceLayout
import com.zalnevia.widget.refresh.DataViewHolder

class StudentAttendanceViewHolder(
    itemView: View,
    private val listener: (Int, Int) -> Unit
) : DataViewHolder<User>(itemView), View.OnClickListener {

    private val salAttendanceInfo: StudentAttendanceLayout by lazy { itemView.findViewById<StudentAttendanceLayout>(R.id.sal_attendance_info) }

    init {
        // Clicks come from the inner layout, not itemView; the empty onClick is never registered,
        // and taps without a valid position are dropped.
        salAttendanceInfo.setOnItemClickListener {
            if (adapterPosition != RecyclerView.NO_POSITION) listener(adapterPosition, it)
        }
    }

    override fun bind(data: User, position: Int) {
        salAttendanceInfo.setUser(data)
    }

    override fun onClick(v: View?) {

    }
}
