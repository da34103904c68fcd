/*
 * Opens a two-column bottom grid dialog of subject names. The chosen position goes to
 * SubjectPickListener, which stores it on the activity.
 */
package com.zalnevia.teachers.ui.task

import android.view.View

import com.zalnevia.teachers.ui.dialog.GridSelectDialog

/**
 * description: 选择科目点击监听器
 */
class SubjectClickListener(val activity: TaskEditActivity, private val isEditMode: Boolean, val subjects: List<String>) : View.OnClickListener {
    override fun onClick(view: View) {
        // 更改模式禁止选择
        if (isEditMode) return

        GridSelectDialog.newInstance()
                .also {
                    it.setTitle("选择作业科目")
                    it.setGrid(2, 24, 24)
                    // Grid positions are indices into subjects, and SubjectPickListener reads them
                    // back that way.
                    it.setData(subjects)
                    it.isBottomDialog(true)
                    it.setPositiveButton("确定", SubjectPickListener(this))
                    it.setCancelable(true)
                }
                .show(activity.supportFragmentManager, "subject")
    }
}
