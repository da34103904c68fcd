/*
 * Opens a two-column bottom grid dialog that lists the first element of each pair in the
 * activity's correctingWay list. The chosen position goes to CorrectingWayPickListener, which
 * writes it back to the activity.
 */
package com.zalnevia.teachers.ui.task

import android.view.View

import com.zalnevia.teachers.ui.dialog.GridSelectDialog

class CorrectingWayClickListener(val activity: TaskEditActivity, private val isEditMode: Boolean) : View.OnClickListener {
    override fun onClick(view: View) {
        // 更改模式禁止选择
        if (isEditMode) return
        GridSelectDialog.newInstance()
                .also {
                    it.setTitle("选择批改方式")
                    it.setGrid(2, 24, 24)
                    // Grid positions match correctingWay indices, and the pick listener relies on
                    // that.
                    it.setData(activity.correctingWay.map { way -> way.first })
                    it.isBottomDialog(true)
                    it.setPositiveButton("确定", CorrectingWayPickListener(this))
                    it.setCancelable(true)
                }
                .show(activity.supportFragmentManager, "correct_way")
    }
}
