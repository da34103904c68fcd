/*
 * Opens a year-to-minute date picker for the task deadline that starts at, and cannot go below, 61
 * minutes from now. The picked date goes to DeadlineSelectListener, which checks it again against
 * the same earliest Calendar.
 */
package com.zalnevia.teachers.ui.task

import android.support.v4.content.ContextCompat
import android.view.View

import com.bigkoo.pickerview.TimePickerView
import com.zalnevia.teachers.R

import java.util.Calendar
import java.util.Date

class DeadlinePickClickListener(val activity: TaskEditActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val color = ContextCompat.getColor(activity, R.color.c1)

        // 作业截止时间最早为当前时间61分钟后
        val earliest = Calendar.getInstance()
        earliest.time = Date()
        // 61 * 60 * 1000 = 3,660,000 ms is added to the current time.
        earliest.timeInMillis += 61 * 60 * 1000

        // earliest is shared with the select listener, so its check uses the same bound the picker
        // showed.
        TimePickerView.Builder(activity, DeadlineSelectListener(this, earliest))
                .setType(booleanArrayOf(true, true, true, true, true, false))
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false)
                .setDate(earliest)
                .setRangDate(earliest, null)
                .setCancelColor(color)
                .setSubmitColor(color)
                .setTitleColor(color)
                .setDecorView(null)
                .build()
                .show()
    }

}
