/*
 * Shows a refreshable list of completed submissions for one task and class. ListPresenter loads
 * the list through an STaskManager queried with "complete". Tapping a row serializes that STask to
 * JSON and opens StudentTaskDetailActivity. initData registers with EventBus, builds the presenter
 * and loads the first page. Each MSG_CORRECTING_TASK message reloads the list, and onDestroy
 * unregisters.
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

class CompleteTaskFragment : BaseFragment() {

    /**
     * Assigned only in initData, so any access before that throws.
     */
    private lateinit var presenter: ListPresenter<STask>

    private val swipeRecycler: SwipeRecyclerView by lazy {
        // Requires root to be inflated before the first access.
        root!!.findViewById<SwipeRecyclerView>(R.id.swipe_recycler)
    }

    val adapter: DefaultRecyclerAdapter<STask> by lazy {
        DefaultRecyclerAdapter<STask> { inflater, parent, _ ->
            val itemView = inflater.inflate(R.layout.item_task_complete, parent, false)
            CompleteTaskViewHolder(itemView) {
                val bundle = Bundle()
                // The argument is the clicked adapter position, and the row is looked up in
                // adapter.data at click time. The detail screen receives it as a JSON string under
                // EXTRA_TASK_DETAIL.
                bundle.putString("EXTRA_TASK_DETAIL", Gson().toJson(adapter.data[it]))
                val intent = Intent(activity!!, StudentTaskDetailActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }
    }

    companion object {
        private const val ARG_TASK_ID = "ARG_TASK_ID"
        private const val ARG_CLASS_ID = "ARG_CLASS_ID"

        /**
         * The parameters are ordered classId, taskId, while STaskManager below receives them as
         * taskId, classId.
         */
        fun newInstance(classId: String, taskId: String): CompleteTaskFragment {
            val bundle = Bundle()
            bundle.putString(ARG_TASK_ID, taskId)
            bundle.putString(ARG_CLASS_ID, classId)
            val fragment = CompleteTaskFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initData() {
        // The check skips a second registration if initData runs again for this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        presenter = ListPresenter.Builder<STask>(activity!!)
                .manager(STaskManager("complete", arguments!!.getString(ARG_TASK_ID), arguments!!.getString(ARG_CLASS_ID)))
                .layout(swipeRecycler)
                .adapter(adapter)
                .errorImageRes(-1)
                .build()!!

        presenter.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(msg: Message) {
        // Any other message code is ignored.
        when (msg.what) {
            MsgWhat.MSG_CORRECTING_TASK -> {
                presenter.refresh()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_common_swipe_list
    }

    override fun onDestroy() {
        super.onDestroy()
        // This mirrors the registration in initData, so the fragment stops receiving messages once
        // it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
