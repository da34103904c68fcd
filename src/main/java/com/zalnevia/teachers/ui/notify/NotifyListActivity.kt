/*
 * Lists the UNotice items of one notice type, paged by ListPresenter over NoticesManager(type).
 * The type comes from EXTRA_NOTICE_TYPE and also sets the screen title, through a Notice built
 * only to get its getNotifyType label. A tap starts two independent things: a noticeDetail request
 * whose success marks that row as read, and NotifyDetailActivity, opened with the notice's type
 * label, url and mustReply flag.
 */
package com.zalnevia.teachers.ui.notify

import android.content.Intent
import android.widget.FrameLayout
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.app.components.ListPresenter
import com.zalnevia.teachers.model.Notice
import com.zalnevia.teachers.model.UNotice
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi
import com.zalnevia.teachers.network.manager.NoticesManager
import com.zalnevia.teachers.ui.web.NotifyDetailActivity
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.SwipeRecyclerView

/**
 * 某一类通知的列表, opened from NotifyFragment with EXTRA_NOTICE_TYPE.
 */
class NotifyListActivity : BaseActivity() {

    private val swipeRecycler: SwipeRecyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.swipe_recycler) }

    /**
     * Read lazily, on first use by the title or the manager, after the launching intent is
     * available.
     */
    private val type: String by lazy { intent.getStringExtra(EXTRA_NOTICE_TYPE) }

    internal val adapter: DefaultRecyclerAdapter<UNotice> by lazy {
        DefaultRecyclerAdapter<UNotice> { inflater, parent, _ ->
            NoticeViewHolder(inflater.inflate(R.layout.item_notice, parent, false)) { position ->
                val uNotice = adapter.data[position]
                // Fetching the detail records the reading on the server; the row then shows as read.
                KromiseCall(RetrofitClient.getApi(TeachersApi::class.java).noticeDetail(uNotice.noticeId)).then {
                    // The UNotice object in adapter.data is changed directly, and only that row is
                    // redrawn, so the read state shows without reloading the page.
                    uNotice.read = "yes"
                    adapter.notifyItemChanged(position)
                }
                // The detail screen opens at once, without waiting for the noticeDetail call; the
                // read mark is applied whenever that call succeeds.
                startActivity(Intent(this, NotifyDetailActivity::class.java).apply {
                    putExtra(NotifyDetailActivity.EXTRA_TYPE, uNotice.notice.getNotifyType())
                    putExtra(NotifyDetailActivity.EXTRA_URL, uNotice.notice.url)
                    putExtra(NotifyDetailActivity.EXTRA_REPLY, uNotice.notice.mustReply)
                })
            }
        }
    }

    private var presenter: ListPresenter<UNotice>? = null

    override fun getLayoutId(): Int = R.layout.layout_common_swipe_list

    override fun onInitView() {
        super.onInitView()
        // A throwaway Notice carries only the type, so that getNotifyType can turn it into the
        // title text.
        title?.setTitle(Notice(type = type).getNotifyType())?.setImageResId(R.mipmap.common_nav_icon_back)
            ?.setOnBackClickListener { finish() }
        findViewById<FrameLayout>(R.id.fl_root).setBackgroundColor(resources.getColor(R.color.h5))
    }

    override fun onInitData() {
        super.onInitData()
        presenter = ListPresenter.Builder<UNotice>(this)
            .layout(swipeRecycler)
            .adapter(adapter)
            .manager(NoticesManager(type))
            .emptyHint("暂无通知")
            .build()!!
        presenter!!.refresh()
    }

    companion object {
        /**
         * The key under which callers put the notice type as a String.
         */
        const val EXTRA_NOTICE_TYPE = "EXTRA_NOTICE_TYPE"
    }
}
