package com.zalnevia.teachers.ui.task

import android.content.DialogInterface

class CorrectingWayPickListener(private val clickListener: CorrectingWayClickListener) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // -1 表示未选择
        if (i != -1) {
            clickListener.activity.apply {
                // Keeps the index so the chosen way can be read later, and shows its label.
                correctingWayIndex = i
                tilCorrectingWay.setTaskValue(correctingWay[i].first)
            }
        }

        di.dismiss()
    }
}
