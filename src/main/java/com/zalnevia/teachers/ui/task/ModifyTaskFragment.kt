/*
 * Shows a pull-to-refresh list of STask entries for one task and class, loaded by an STaskManager
 * in "modify" mode. Tapping an entry opens StudentTaskDetailActivity with that entry passed as
 * JSON. initData subscribes to EventBus, builds the ListPresenter from the fragment arguments and
 * starts the first load. An MSG_CORRECTING_TASK message reloads the list, and onDestroy
 * unsubscribes. Create the fragment through newInstance, because initData reads the arguments with
 * !! and throws if they are missing.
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

class ModifyTaskFragment : BaseFragment() {
    private val swipeRecycler by lazy { root!!.findViewById<SwipeRecyclerView>(R.id.swipe_recycler) }
    private lateinit var presenter: ListPresenter<STask>

    override fun getLayoutId(): Int {
        return R.layout.layout_common_swipe_list
    }

    override fun initData() {
        // The isRegistered check lets initData run more than once, since EventBus throws if the
        // same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        val builder = ListPresenter.Builder<STask>(activity!!)
        val taskId = arguments!!.getString(ARG_TASK_ID)
        // newInstance takes classId first, but STaskManager gets taskId first, so keep both keys
        // paired correctly.
        val classId = arguments!!.getString(ARG_CLASS_ID)
        presenter = builder.manager(STaskManager("modify", taskId, classId))
            .layout(swipeRecycler)
            .adapter(adapter)
            .errorImageRes(-1)
            .build()!!
        presenter.refresh()
    }

    /**
     * The click listener reads adapter.data when the tap happens, so it uses whatever list the
     * presenter loaded last.
     */
    val adapter: DefaultRecyclerAdapter<STask> by lazy {
        DefaultRecyclerAdapter<STask>(
            creator = { inflater, parent, _ ->
                val view = inflater.inflate(R.layout.item_task_revise, parent, false)
                val listener = { position: Int ->
                    val bundle = Bundle()
                    bundle.putString("EXTRA_TASK_DETAIL", Gson().toJson(adapter.data[position]))
                    startActivity(Intent(activity!!, StudentTaskDetailActivity::class.java).apply {
                        // The detail screen has to read the same "EXTRA_TASK_DETAIL" key and parse
                        // the JSON back into an STask.
                        putExtras(bundle)
                    })
                }
                ModifyTaskViewHolder(view, listener)
            }
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(msg: Message) {
        // Every other message type is ignored.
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

        fun newInstance(classId: String, taskId: String) = ModifyTaskFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_TASK_ID, taskId)
                putString(ARG_CLASS_ID, classId)
            }
        }
    }
}
