/*
 * Shows a student's name in a header with one row per attendance record below it, and reuses rows
 * between calls. setUser sets the name, detaches every row after the header into cachedChild, then
 * builds rows for the student's attendances through getPeriodAttendanceInfoLayout, which takes
 * cached rows first. Clicks go to the single listener set by setOnItemClickListener: -1 for the
 * header, or the attendance's index for a row.
 */
package com.zalnevia.teachers.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.Attendance
import com.zalnevia.teachers.model.User

class StudentAttendanceLayout : LinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val tvUserName by lazy {
        findViewById<TextView>(R.id.tv_user_name)
    }

    private val flUserInfo by lazy {
        findViewById<FrameLayout>(R.id.fl_user_info)
    }

    private var listener: ((Int) -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet?, defStyleRes: Int) : super(context, attrs, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.layout_student_attendance_detail, this)
        orientation = VERTICAL

        flUserInfo.setOnClickListener {
            // -1 marks a header click, so it can't be mistaken for a row index, which starts at 0.
            listener?.invoke(-1)
        }
    }

    fun setUser(user: User) {
        tvUserName.text = user.name
        // Child 0 is the inflated header, so more than one child means rows from an earlier call
        // are still attached.
        if (childCount > 1) {
            // Every child after the header is a period row; keep them for reuse
            (0..(childCount - 1)).forEach {
                val child = getChildAt(it)
                if (it != 0) {
                    cachedChild.add(child as PeriodAttendanceInfoLayout)
                }
            }

            cachedChild.forEach {
                removeView(it)
            }
        }
        // If the student or the attendance list is null, only the header stays, and the detached
        // rows stay cached for a later call.
        user.student?.attendances?.apply {
            if (isNotEmpty()) {
                forEachIndexed { index, attendance ->
                    val layout = getPeriodAttendanceInfoLayout(attendance)
                    layout.setOnClickListener {
                        // The index is the attendance's position in the list, which is also the
                        // row's child index minus one.
                        listener?.invoke(index)
                    }
                    addView(layout)
                }
            }
        }
    }

    private val cachedChild = ArrayList<PeriodAttendanceInfoLayout>()
    /**
     * Takes the oldest cached row if there is one, or else builds a full-width row; either way the
     * row is bound to this attendance before it is returned.
     */
    private fun getPeriodAttendanceInfoLayout(attendance: Attendance): PeriodAttendanceInfoLayout {
        val layout: PeriodAttendanceInfoLayout
        if (cachedChild.isEmpty()) {
            layout = PeriodAttendanceInfoLayout(context)
            layout.layoutParams = generateDefaultLayoutParams().apply {
                width = LayoutParams.MATCH_PARENT
                // 54 dp is converted to pixels and rounded by adding 0.5 before truncating, e.g.
                // density 2.0 gives 108.5, so 108 px.
                height = (54 * context.resources.displayMetrics.density + 0.5f).toInt()
            }
            layout.setAttendance(attendance)
        } else {
            layout = cachedChild.removeAt(0)
            layout.setAttendance(attendance)
        }
        return layout
    }

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        this.listener = listener
    }
}
