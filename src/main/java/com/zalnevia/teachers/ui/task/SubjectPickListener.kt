package com.zalnevia.teachers.ui.task

import android.content.DialogInterface

class SubjectPickListener(private val clickListener: SubjectClickListener) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // -1 表示未选择
        if (i != -1) {
            clickListener.activity.apply {
                // Stores the position in subjects and shows that subject's name in the field.
                selectSubjectIndex = i
                tilSubject.setTaskValue(clickListener.subjects[i])
            }
        }

        di.dismiss()
    }
}
