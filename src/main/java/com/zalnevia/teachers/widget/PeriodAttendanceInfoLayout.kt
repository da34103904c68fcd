/*
 * Shows one period's attendance: the period name always, then either the bracketed
 * abnormal-attendance text or a hint view, never both. The three text views are looked up lazily
 * from the layout_period_attendnace_info layout that the constructor inflates.
 */
package com.zalnevia.teachers.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.Attendance

class PeriodAttendanceInfoLayout : ConstraintLayout {

    /**
     * The lazy lookup runs on first access, which comes after the constructor has inflated the
     * child views.
     */
    private val tvPeriodText: TextView by lazy { findViewById<TextView>(R.id.tv_period) }
    private val tvAbnormalInfo: TextView by lazy { findViewById<TextView>(R.id.tv_abnormal_info) }
    private val tvSetHint: TextView by lazy { findViewById<TextView>(R.id.tv_set_hint) }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleRes: Int = 0) : super(context, attrs, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.layout_period_attendnace_info, this)
    }

    fun setAttendance(attendance: Attendance) {
        tvPeriodText.text = attendance.periodName


        // Abnormal text is shown only when attendance is not normal and attendanceText is
        // non-empty. A non-normal entry with empty text still shows the hint.
        if (!attendance.isNormal && attendance.attendanceText != "") {
            tvAbnormalInfo.visibility = View.VISIBLE
            tvAbnormalInfo.text = "[${attendance.attendanceText}]"
            // INVISIBLE rather than GONE keeps the hidden view's space, so constraints that depend
            // on it keep their place.
            tvSetHint.visibility = View.INVISIBLE
        } else {
            tvAbnormalInfo.visibility = View.INVISIBLE
            tvSetHint.visibility = View.VISIBLE
        }
    }

}
