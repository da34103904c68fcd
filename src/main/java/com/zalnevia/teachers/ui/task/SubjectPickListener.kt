/*
 * Stores the selected subject index and name on the activity, and dismisses the dialog whether or
 * not anything was picked.
 */
package com.zalnevia.teachers.ui.task

import android.content.DialogInterface

class SubjectPickListener(private val clickListener: SubjectClickListener) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        // -1 表示未选择
        if (which != -1) {
            clickListener.activity.apply {
                selectSubjectIndex = which
                // which must be a valid index into subjects, the same list shown in the grid.
                tilSubject.setTaskValue(clickListener.subjects[which])
            }
        }

        di.dismiss()
    }
}
