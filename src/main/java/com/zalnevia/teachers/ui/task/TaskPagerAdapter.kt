/*
 * Supplies a view pager with four fixed fragments for one task. They are created eagerly in the
 * constructor from the same class and task ids, in the order unsubmitted, modify, revise,
 * complete.
 */
package com.zalnevia.teachers.ui.task

import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.zalnevia.teachers.app.BaseFragment

class TaskPagerAdapter(fm: FragmentManager, classId: String, taskId: String) : FragmentPagerAdapter(fm) {

    private val fragments: ArrayList<BaseFragment> = ArrayList()

    init {
        fragments.add(UnSubmitTaskFragment.newInstance(classId, taskId))
        fragments.add(ModifyTaskFragment.newInstance(classId, taskId))
        fragments.add(ReviseTaskFragment.newInstance(classId, taskId))
        fragments.add(CompleteTaskFragment.newInstance(classId, taskId))
    }

    /**
     * position must be 0 to 3, and any other index throws from the list.
     */
    override fun getItem(position: Int): BaseFragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
