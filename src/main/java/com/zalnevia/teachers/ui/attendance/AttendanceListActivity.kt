/*
 * Shows a refreshable list of class attendance rows, each a Triple whose first element is an
 * ACCount, and opens ClassAttendanceActivity for a tapped row. onInitView sets up the title bar
 * and row divider. onInitData then builds a ListPresenter that ties the SwipeRecyclerView, the
 * adapter and a ClassAttendanceManager together, and starts the first load. An EventBus Message
 * whose what equals MSG_ABSENCE_SETTING triggers a reload on the main thread.
 */
package com.zalnevia.teachers.ui.attendance

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.widget.FrameLayout
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.app.components.ListPresenter
import com.zalnevia.teachers.model.ACCount
import com.zalnevia.teachers.model.MsgWhat
import com.zalnevia.teachers.network.manager.ClassAttendanceManager
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.Divider
import com.zalnevia.widget.refresh.SwipeRecyclerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AttendanceListActivity: BaseActivity() {

    private val swipeRecycler by lazy { findViewById<SwipeRecyclerView>(R.id.swipe_recycler) }
    private lateinit var presenter: ListPresenter<Triple<ACCount, Long, Boolean>>
    internal val adapter: DefaultRecyclerAdapter<Triple<ACCount, Long, Boolean>> by lazy {
        DefaultRecyclerAdapter<Triple<ACCount, Long, Boolean>>({ inflater, parent, _ ->
            val itemView = inflater.inflate(R.layout.item_class_attendance, parent, false)
            // The lambda receives the tapped adapter position. Only the ACCount from that row is
            // read, and its class id and its date (as toString text) are passed on as extras.
            ClassAttendanceViewHolder(itemView) {
                val row = adapter.data[it]
                val classCount = row.first
                val intent = Intent(this, ClassAttendanceActivity::class.java)
                val bundle = Bundle()
                bundle.putString("EXTRA_CLASS_ID", classCount.clazz.classId)
                bundle.putString("EXTRA_DATA", classCount.date.toString())
                intent.putExtras(bundle)
                startActivity(intent)
            }
        })
    }

    override fun onInitView() {
        super.onInitView()
        // Throws if BaseActivity did not provide a title bar.
        val title = this.title!!
        title.setTitle("考勤列表")
        title.setImageResId(R.mipmap.common_nav_icon_back)
        title.setOnBackClickListener { finish() }
        findViewById<FrameLayout>(R.id.fl_root).setBackgroundColor(resources.getColor(R.color.h5))
        swipeRecycler.recyclerView.addItemDecoration(Divider(this, 13, 0, 0, 0))
    }

    override fun onInitData() {
        super.onInitData()
        // presenter is lateinit and is assigned only here, so onAbsenceSetting needs onInitData to
        // have run first, or the refresh call throws.
        presenter = ListPresenter.Builder<Triple<ACCount, Long, Boolean>>(this)
                .layout(swipeRecycler)
                .adapter(adapter)
                .manager(ClassAttendanceManager())
                .emptyHint("暂时没有任何考勤哦！")
                .errorImageRes(R.mipmap.common_illustration_02)
                .build()!!
        presenter.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAbsenceSetting(msg: Message) {
        // Messages with any other what value are ignored.
        if (msg.what == MsgWhat.MSG_ABSENCE_SETTING) {
            presenter.refresh()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_common_swipe_list
    }

}
