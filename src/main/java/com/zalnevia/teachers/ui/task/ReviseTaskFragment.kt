/*
 * Shows a swipe-refresh list of submitted tasks to revise, loaded by a ListPresenter whose
 * STaskManager gets "revise" plus the task and class ids from the fragment arguments. Build it
 * with newInstance so those arguments exist before initData reads them. Tapping a row opens
 * StudentTaskDetailActivity with that task as JSON. A MSG_CORRECTING_TASK message on EventBus
 * reloads the list; the fragment registers in initData and unregisters in onDestroy.
 */
package com.zalnevia.teachers.ui.task

import android.content.Intent
import android.os.Bundle
import android.os.Message
import com.google.gson.Gson
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseFragment
import com.zalnevia.teachers.app.components.ListPresenter
import com.zalnevia.teachers.model.MsgWhat
import com.zalnevia.teachers.model.STask
import com.zalnevia.teachers.network.manager.STaskManager
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.SwipeRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReviseTaskFragment : BaseFragment() {

    /**
     * Resolved on first access; root!! throws if this is read before the base class has set root.
     */
    private val swipeRecycler: SwipeRecyclerView by lazy {
        root!!.findViewById<SwipeRecyclerView>(R.id.swipe_recycler)
    }

    internal val adapter: DefaultRecyclerAdapter<STask> by lazy {
        DefaultRecyclerAdapter<STask>({ inflater, parent, _ ->
            val view = inflater.inflate(R.layout.item_task_revise, parent, false)
            ReviseTaskViewHolder(view) { position ->
                val bundle = Bundle()
                // The whole task goes as a JSON string under EXTRA_TASK_DETAIL, so the detail
                // screen must parse it back into the same shape.
                bundle.putString("EXTRA_TASK_DETAIL", Gson().toJson(adapter.data[position]))
                startActivity(Intent(activity!!, StudentTaskDetailActivity::class.java).also {
                    it.putExtras(bundle)
                })
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.layout_common_swipe_list

    private lateinit var presenter: ListPresenter<STask>
    override fun initData() {
        // EventBus throws when an already registered subscriber registers again, so the check
        // keeps repeated initData calls safe.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        presenter = ListPresenter.Builder<STask>(activity!!)
                .manager(STaskManager("revise", arguments!!.getString(ARG_TASK_ID), arguments!!.getString(ARG_CLASS_ID)))
                .layout(swipeRecycler)
                .adapter(adapter)
                .errorImageRes(-1)
                .build()!!
        // First load; later reloads come only from onMessage.
        presenter.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(msg: Message) {
        // Messages with any other what value are ignored.
        if (msg.what == MsgWhat.MSG_CORRECTING_TASK) {
            presenter.refresh()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    companion object {
        private const val ARG_TASK_ID = "ARG_TASK_ID"
        private const val ARG_CLASS_ID = "ARG_CLASS_ID"

        /**
         * Parameters are classId first and taskId second.
         */
        fun newInstance(classId: String, taskId: String): ReviseTaskFragment {
            return ReviseTaskFragment().apply {
                val bundle = Bundle()
                bundle.putString(ARG_TASK_ID, taskId)
                bundle.putString(ARG_CLASS_ID, classId)
                arguments = bundle
            }
        }
    }
}
