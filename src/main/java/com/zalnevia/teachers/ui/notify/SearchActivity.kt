/*
 * Searches the local member table as the user types and lets them tick results to pass back. Each
 * text change runs a LIKE query on name or number, and the rows replace the adapter's contents,
 * all unticked. Ticking a row's checkbox writes the new state into that row's SelectStatus through
 * the holder callback. Cancel posts the member ids of the ticked rows over EventBus as one Message
 * and then closes the screen.
 */
package com.zalnevia.teachers.ui.notify

import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.zalnevia.core.components.TextListener
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.app.data.DaoHelper
import com.zalnevia.teachers.db.DBMemberDao
import com.zalnevia.teachers.model.MsgWhat
import com.zalnevia.teachers.model.NMember
import com.zalnevia.teachers.model.SelectStatus
import com.zalnevia.teachers.model.convert
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.Divider

import org.greenrobot.eventbus.EventBus

class SearchActivity : BaseActivity() {
    private val tvCancel by lazy { findViewById<TextView>(R.id.tv_cancel) }
    private val ivReset by lazy { findViewById<ImageView>(R.id.iv_reset) }
    private val etSearch by lazy { findViewById<EditText>(R.id.et_search) }
    private val tvResult by lazy { findViewById<TextView>(R.id.tv_search_result) }
    private val recyclerResult by lazy { findViewById<RecyclerView>(R.id.recycler_result) }

    private val dao by lazy { DaoHelper.getSession().dbMemberDao }

    /**
     * The holder callback refers to adapter itself; this works because lazy has finished building
     * it before any click can run the callback.
     */
    private val adapter: DefaultRecyclerAdapter<Pair<NMember, SelectStatus>> by lazy {
        DefaultRecyclerAdapter<Pair<NMember, SelectStatus>>({ inflater, parent, _ ->
            SearchResultViewHolder(inflater.inflate(R.layout.item_choose_user, parent, false), { index, isSelect ->
                adapter.data[index].second.isSelect = isSelect
                adapter.notifyDataSetChanged()
            })
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun onPreCreate() {
        super.onPreCreate()
        setWithTitle(false)
    }

    override fun onInitView() {
        super.onInitView()
        recyclerResult.adapter = adapter
        recyclerResult.layoutManager = LinearLayoutManager(this)
        recyclerResult.addItemDecoration(Divider(this, 16, 0, 0, 0))
        // Every keystroke with non-empty text runs a fresh query; emptying the field only hides
        // the reset icon and leaves the last results on screen.
        etSearch.addTextChangedListener(TextListener({
            if (it!!.isNotEmpty()) {
                ivReset.visibility = View.VISIBLE
                search(it.toString())
            } else {
                ivReset.visibility = View.INVISIBLE
            }
        }))
        ivReset.visibility = View.INVISIBLE
        // Setting empty text fires the listener above, which hides this icon again.
        ivReset.setOnClickListener { etSearch.setText("") }
        tvCancel.setOnClickListener {
            // Only rows from the latest search are checked, because each search clears the adapter
            // and any earlier ticks go with it.
            val filter = adapter.data.filter { it.second.isSelect }
            if (filter.isNotEmpty()) {
                val message = Message()
                message.what = MsgWhat.MSG_SEARCH
                // The payload is a list of memberId values in result order, posted only when at
                // least one row is ticked.
                message.obj = filter.map { it.first.memberId }
                EventBus.getDefault().post(message)
            }
            finish()
        }
    }

    override fun onInitData() {
        super.onInitData()
    }

    private fun search(words: String) {
        // Both columns are matched as substrings, so typing 12 finds a member named Room12 as well
        // as one whose number is 3120.
        val list = dao.queryBuilder().whereOr(DBMemberDao.Properties.Name.like("%$words%"), DBMemberDao.Properties.No.like("%$words%")).build().list()
        tvResult.text = "查询到 ${list.size}条数据"
        adapter.clear()
        if (list.isNotEmpty()) {
            // Every fresh result starts unticked, with both SelectStatus flags false.
            adapter.addAll(list.map { Pair(it.convert(), SelectStatus(false, false)) })
        }
    }
}
