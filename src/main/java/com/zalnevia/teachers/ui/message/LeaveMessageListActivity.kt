/*
 * Shows a pull-to-refresh list of Message items. ListPresenter ties the swipe layout, the adapter
 * and LeaveMessageManager together and loads the pages, and every row is a LeaveMessageViewHolder.
 * A tap opens LeaveMessageDetailActivity with that row's msgId. onInitData sets up the presenter,
 * which must exist before onRestart calls it.
 */
package com.zalnevia.teachers.ui.message

import android.content.Intent
import android.widget.FrameLayout
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.app.components.ListPresenter
import com.zalnevia.teachers.model.Message
import com.zalnevia.teachers.network.manager.LeaveMessageManager
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.Divider
import com.zalnevia.widget.refresh.SwipeRecyclerView

/**
 * The parents' messages to this teacher, newest first; a row opens its detail.
 */
class LeaveMessageListActivity : BaseActivity() {

    private val swipeRecycler by lazy { findViewById<SwipeRecyclerView>(R.id.swipe_recycler) }
    private lateinit var presenter: ListPresenter<Message>

    internal val adapter: DefaultRecyclerAdapter<Message> by lazy {
        DefaultRecyclerAdapter<Message> { inflater, parent, _ ->
            LeaveMessageViewHolder(inflater.inflate(R.layout.item_leave_message, parent, false)) {
                val intent = Intent(this, LeaveMessageDetailActivity::class.java)
                // The holder passes its adapter position, and the message is looked up in
                // adapter.data at tap time, so it matches the list as shown now.
                intent.putExtra(LeaveMessageDetailActivity.EXTRA_MSG_ID, adapter.data[it].msgId)
                startActivity(intent)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.layout_common_swipe_list

    override fun onInitView() {
        super.onInitView()
        title!!.setTitle("家长留言").setImageResId(R.mipmap.common_nav_icon_back).setOnBackClickListener { finish() }
        findViewById<FrameLayout>(R.id.fl_root).setBackgroundColor(resources.getColor(R.color.h5))
        swipeRecycler.recyclerView.addItemDecoration(Divider(this, 0, 0, 0, 0))
    }

    override fun onInitData() {
        super.onInitData()
        // The empty hint is the text the presenter shows when the first load finds no messages.
        presenter = ListPresenter.Builder<Message>(this)
            .layout(swipeRecycler)
            .adapter(adapter)
            .manager(LeaveMessageManager())
            .emptyHint("暂时没有任何留言哦！")
            .build()!!
        // The first page starts loading as soon as the presenter exists.
        presenter.refresh()
    }

    /**
     * Back from a detail: that message is now read and may hold new replies, so reload.
     */
    override fun onRestart() {
        super.onRestart()
        presenter.refresh()
    }
}
