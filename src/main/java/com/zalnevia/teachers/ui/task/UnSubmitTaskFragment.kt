/*
 * Shows a swipe-refresh list of tasks loaded by an STaskManager of type "unsubmit" for one task
 * and one class. newInstance puts both ids into the fragment arguments. initData later reads them,
 * connects the manager, the list layout and the row adapter through a ListPresenter, and starts
 * the first load.
 */
package com.zalnevia.teachers.ui.task

import android.os.Bundle
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseFragment
import com.zalnevia.teachers.app.components.ListPresenter
import com.zalnevia.teachers.model.STask
import com.zalnevia.teachers.network.manager.STaskManager
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.SwipeRecyclerView

class UnSubmitTaskFragment : BaseFragment() {
    companion object {
        private const val ARG_CLASS_ID = "ARG_CLASS_ID"
        private const val ARG_TASK_ID = "ARG_TASK_ID"

        /**
         * Always create the fragment through this method, because initData reads both arguments
         * with !! and throws if they were not set.
         */
        fun newInstance(classId: String, taskId: String): UnSubmitTaskFragment {
            val args = Bundle()
            args.putString(ARG_TASK_ID, taskId)
            args.putString(ARG_CLASS_ID, classId)
            val fragment = UnSubmitTaskFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Lazy because root exists only after the layout is inflated, and root!! throws if this is
     * read earlier.
     */
    private val swipeRecycler: SwipeRecyclerView by lazy {
        root!!.findViewById<SwipeRecyclerView>(R.id.swipe_recycler)
    }
    private val adapter: DefaultRecyclerAdapter<STask> by lazy {
        // Each row inflates item_task_unsubmit without attaching it to the parent, and
        // UnSubmitViewHolder binds it.
        DefaultRecyclerAdapter<STask>({ inflater, parent, _ ->
            val v = inflater.inflate(R.layout.item_task_unsubmit, parent, false)
            UnSubmitViewHolder(v)
        })
    }

    override fun initData() {
        // Needs an attached activity. The built presenter is forced non-null, and refresh() loads
        // the first page at once.
        ListPresenter.Builder<STask>(activity!!)
            .manager(
                STaskManager(
                    "unsubmit",
                    arguments!!.getString(ARG_TASK_ID),
                    arguments!!.getString(ARG_CLASS_ID)
                )
            )
            .layout(swipeRecycler)
            .adapter(adapter)
            .errorImageRes(-1)
            .build()!!
            .refresh()
    }

    override fun getLayoutId(): Int = R.layout.layout_common_swipe_list
}
