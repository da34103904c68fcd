/*
 * Shows a refreshable list of tasks and opens a task's detail screen when a row is tapped.
 * onInitData builds a ListPresenter that ties the swipe recycler, the adapter and a TaskManager
 * together, then starts the first load. Each row's click handler reads the tapped task from the
 * adapter and passes its ids, class name and online flag as string extras to TaskDetailActivity.
 * EventBus messages about new or corrected tasks make the presenter refresh again.
 */
package com.zalnevia.teachers.ui.task

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.app.components.ListPresenter
import com.zalnevia.teachers.model.MsgWhat
import com.zalnevia.teachers.model.Task
import com.zalnevia.teachers.network.manager.TaskManager
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.Divider
import com.zalnevia.widget.refresh.SwipeRecyclerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TaskListActivity : BaseActivity() {

    private val swipeRecycler: SwipeRecyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.swipe_recycler) }

    /**
     * Lazy, so the holder's click lambda reads adapter.data only at click time, using the position
     * the holder reports.
     */
    internal val adapter: DefaultRecyclerAdapter<Task> by lazy {
        DefaultRecyclerAdapter { inflater: LayoutInflater, parent: ViewGroup, pos: Int ->
            val view = inflater.inflate(R.layout.item_task, parent, false)
            TaskViewHolder(view) { position ->
                val task = adapter.data[position]
                val pairs = arrayOf(
                    "EXTRA_TASK_ID" to task.taskId,
                    "EXTRA_CLASS_ID" to task.clazz!!.classId,
                    "EXTRA_CLASS_NAME" to task.clazz!!.name,
                    "EXTRA_IS_ONLINE" to if (task.isOnline) "yes" else "no"
                )
                val intent = Intent(this, TaskDetailActivity::class.java)
                if (pairs.isNotEmpty()) {
                    val bundle = Bundle()
                    for (pair in pairs) {
                        bundle.putString(pair.first, pair.second)
                    }
                    intent.putExtras(bundle)
                }
                startActivity(intent)
            }
        }
    }

    /**
     * Stays null until onInitData builds it, and the event handler uses a safe call, so messages
     * that arrive earlier are ignored.
     */
    private var presenter: ListPresenter<Task>? = null

    override fun getLayoutId(): Int = R.layout.layout_common_swipe_list

    override fun onInitView() {
        super.onInitView()
        title?.setTitle("作业列表")?.setImageResId(R.mipmap.common_nav_icon_back)?.setOnBackClickListener { finish() }?.setMenu("布置作业")?.setOnMenuClickListener { startActivity(Intent(this, TaskEditActivity::class.java)) }

        findViewById<FrameLayout>(R.id.fl_root).setBackgroundColor(resources.getColor(R.color.h5))
        swipeRecycler.recyclerView
            .addItemDecoration(Divider(this, 14, 4, 14, 0))
    }

    override fun onInitData() {
        super.onInitData()
        presenter = ListPresenter.Builder<Task>(this)
            .layout(swipeRecycler)
            .adapter(adapter)
            .manager(TaskManager())
            .emptyHint("暂时没有任何作业哦！")
            .errorImageRes(R.mipmap.common_illustration_05)
            .build()!!

        findViewById<FrameLayout>(R.id.fl_root).setBackgroundColor(resources.getColor(R.color.h5))
        // Starts the first load once the presenter is wired to the recycler, adapter and manager.
        presenter!!.refresh()
    }

    /**
     * Runs on the main thread. Only MSG_NEW_TASK and MSG_CORRECTING_TASK reload the list, and any
     * other what value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewTask(msg: Message) {
        when (msg.what) {
            MsgWhat.MSG_NEW_TASK, MsgWhat.MSG_CORRECTING_TASK -> {
                presenter?.refresh()
            }
        }
    }
}
