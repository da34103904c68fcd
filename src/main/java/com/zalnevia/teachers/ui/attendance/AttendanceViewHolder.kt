/*
 * Binds one Attendance record into a timeline row and reports taps to the owner's listener by
 * adapter position. Each view is looked up lazily once per holder and then reused across binds.
 * Because of that, bind sets every status view's visibility on each call, which clears state left
 * over from the previously bound record.
 */
package com.zalnevia.teachers.ui.attendance

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.Attendance
import com.zalnevia.widget.refresh.DataViewHolder

class AttendanceViewHolder(itemView: View, private val listener: (Int) -> Unit): DataViewHolder<Attendance>(itemView)
        , View.OnClickListener {

    init {
        itemView.setOnClickListener(this)
    }

    private val tvDate by lazy { itemView.findViewById<TextView>(R.id.tv_date) }
    private val tvPeriod by lazy { itemView.findViewById<TextView>(R.id.tv_attendance_type) }
    private val tvAttendanceNormal by lazy { itemView.findViewById<TextView>(R.id.tv_attendance_normal) }
    private val tvAttendanceAbnormal by lazy { itemView.findViewById<TextView>(R.id.tv_attendance_abnormal) }
    private val tvAttendanceTime by lazy { itemView.findViewById<TextView>(R.id.tv_attendance_time) }
    private val vTimeLineTop by lazy { itemView.findViewById<View>(R.id.v_time_line_top) }
    private val vTimeLineLast by lazy { itemView.findViewById<View>(R.id.v_time_line_last) }
    private val tvAttendanceAbnormalHint by lazy { itemView.findViewById<TextView>(R.id.tv_attendance_abnormal_hint) }

    /**
     * adapterPosition is RecyclerView.NO_POSITION (-1) while the holder has no position; such a tap
     * is dropped.
     */
    override fun onClick(v: View?) {
        if (adapterPosition != RecyclerView.NO_POSITION) listener.invoke(adapterPosition)
    }

    override fun bind(data: Attendance, position: Int) {
        // tvDate shows only the time of day of updateTime, for example 14:05:09, with no date
        // part.
        tvDate.text = data.updateTime.dateFormat("HH:mm:ss")
        tvPeriod.text = data.periodName
        val nowStatus = data.attendanceText
        // There are three cases: "正常" shows the normal badge and the punch time, an empty string
        // shows only the hint, and any other text is shown in the abnormal badge. The last two
        // cases both read "未打卡". INVISIBLE keeps each view's space, so the row layout does not
        // shift.
        if (nowStatus == "正常") {
            val punchTime = data.punchTime.dateFormat("HH:mm:ss")
            tvAttendanceTime.text = "打卡时间 $punchTime"
            tvAttendanceNormal.visibility = View.VISIBLE
            tvAttendanceAbnormal.visibility = View.INVISIBLE
            tvAttendanceAbnormalHint.visibility = View.INVISIBLE
        } else {
            tvAttendanceNormal.visibility = View.INVISIBLE
            if (nowStatus == "") {
                tvAttendanceAbnormalHint.visibility = View.VISIBLE
                tvAttendanceAbnormal.visibility = View.INVISIBLE
            } else {
                tvAttendanceAbnormalHint.visibility = View.INVISIBLE
                tvAttendanceAbnormal.visibility = View.VISIBLE
                tvAttendanceAbnormal.text = nowStatus
            }
            tvAttendanceTime.text = "未打卡"
        }
        // The first row hides the upper connector line, so the timeline begins at the first entry.
        if (position == 0) {
            vTimeLineTop.visibility = View.INVISIBLE
        } else {
            vTimeLineTop.visibility = View.VISIBLE
        }
    }
}
