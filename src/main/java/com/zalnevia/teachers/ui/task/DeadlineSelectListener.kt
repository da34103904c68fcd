package com.zalnevia.teachers.ui.task

import android.view.View

import com.bigkoo.pickerview.TimePickerView
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.teachers.R
import com.zalnevia.widget.toast.XToast

import java.util.Calendar
import java.util.Date

/**
 * earliest is the earliest allowed deadline, fixed when the picker opened. A selection before it
 * is rejected with a toast, and nothing is stored.
 */
class DeadlineSelectListener(private val clickListener: DeadlinePickClickListener, private val earliest: Calendar) : TimePickerView.OnTimeSelectListener {
    override fun onTimeSelect(date: Date, v: View?) {
        // 最小日期大于当前时间1h
        if (date.time < earliest.timeInMillis) {
            XToast.danger(clickListener.activity.applicationContext, "截止时间必须大于当前时间1小时", R.mipmap.common_hint_exclamation_mark)
            return
        }

        clickListener.activity.apply {
            // Stored as a Date and shown to the minute, since the picker has no seconds column.
            deadline = date
            tilDeadline.setTaskValue(date.time.dateFormat("yyyy/MM/dd HH:mm"))
        }
    }
}
