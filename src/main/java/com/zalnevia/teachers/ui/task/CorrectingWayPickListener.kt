/*
 * Takes the grid dialog's selection, stores the index and its label on the activity, and always
 * dismisses the dialog.
 */
package com.zalnevia.teachers.ui.task

import android.content.DialogInterface

class CorrectingWayPickListener(private val clickListener: CorrectingWayClickListener) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        // -1 表示未选择
        if (which != -1) {
            clickListener.activity.apply {
                correctingWayIndex = which
                // which indexes correctingWay directly, so it must follow the order passed to
                // setData.
                tilCorrectingWay.setTaskValue(correctingWay[which].first)
            }
        }

        di.dismiss()
    }
}
