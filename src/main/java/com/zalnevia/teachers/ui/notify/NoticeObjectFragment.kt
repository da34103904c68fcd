/*
 * Shows a checkable list of notice recipients of one member type, fetched from the server, and
 * hands the picks to its host. initData registers for search events, attaches the adapter and
 * fetches using the type string stored by newInstance. Each successful fetch rebuilds adapter.data
 * as a select-all row with id "0" at index 0, followed by one row per member. Row taps, search
 * events, getSelectMembers and saveObjectLocal all read or change that same list.
 */
package com.zalnevia.teachers.ui.notify

import android.os.Bundle
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseFragment
import com.zalnevia.teachers.app.data.DaoHelper
import com.zalnevia.teachers.model.MsgWhat
import com.zalnevia.teachers.model.NMember
import com.zalnevia.teachers.model.SelectStatus
import com.zalnevia.teachers.model.convert
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.Divider
import com.zalnevia.widget.toast.XToast

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NoticeObjectFragment : BaseFragment() {


    companion object {
        private const val ARG_TYPE = "ARG_TYPE"
        fun newInstance(type: Int): NoticeObjectFragment {
            val args = Bundle().apply { putString(ARG_TYPE, NMember.code2Type(type)) }
            val mFragment = NoticeObjectFragment()
            mFragment.arguments = args
            return mFragment
        }
    }

    private val recyclerObject: RecyclerView by lazy {
        view!!.findViewById<RecyclerView>(R.id.recycler_view)
    }

    /**
     * The click lambda can use adapter itself because it runs only on taps, after the lazy value
     * exists. Example with rows [all, A, B, C]: checking all sets isSelectAll on every row.
     * Unchecking B then clears the header's isSelect. Because B was covered by select-all, the
     * loop marks A and C as individually selected and clears every isSelectAll, so A and C stay
     * checked.
     */
    val adapter: DefaultRecyclerAdapter<Pair<NMember, SelectStatus>> by lazy {
        DefaultRecyclerAdapter<Pair<NMember, SelectStatus>> { inflater: LayoutInflater, parent: ViewGroup, _: Int ->
            val view = inflater.inflate(R.layout.item_choose_user, parent, false)
            NoticeObjectViewHolder(view) { position, isSelected ->
                adapter.data[position].apply {
                    second.isSelect = isSelected
                    if (position == 0) {  //选中全部
                        adapter.data.forEach { it.second.isSelectAll = isSelected }
                    } else if (!isSelected && adapter.data[position].second.isSelectAll) {
                        adapter.data[0].apply { second.isSelect = isSelected } //取消全选
                        // The others stay selected, now each on its own.
                        adapter.data.forEach { it.second.isSelect = it !== this && it !== adapter.data[0]; it.second.isSelectAll = false }
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.layout_common_list
    /**
     * The check avoids registering twice, which EventBus rejects; onDestroy undoes the
     * registration.
     */
    override fun initData() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        recyclerObject.layoutManager = LinearLayoutManager(activity)
        recyclerObject.adapter = adapter
        getObjects(arguments!![ARG_TYPE].toString())
        recyclerObject.addItemDecoration(Divider(activity!!, 16, 0, 0, 0))
    }

    private fun getObjects(type: String) {
        val call = RetrofitClient.getApi(TeachersApi::class.java).noticeObject(type)
        // The list is cleared first, so a repeat fetch replaces the rows instead of appending to
        // them. A failure shows a toast only while the fragment is attached.
        KromiseCall(call).then { model ->
            adapter.clear()
            adapter.add(Pair(NMember("0", "选择全部", "", "", "", ""), SelectStatus(false, false)))
            adapter.addAll(model.map { Pair(it, SelectStatus(false, false)) })
        }.catch { _, msg ->
            if (activity != null) XToast.danger(activity!!.applicationContext, msg, R.mipmap.common_hint_exclamation_mark)
        }
    }

    /**
     * Skips the select-all row and returns, in list order, members checked on their own or through
     * select-all.
     */
    fun getSelectMembers(): List<NMember> {
        return adapter.data.filter { it.first.memberId != "0" && (it.second.isSelect || it.second.isSelectAll) }
                .map { it.first }
    }

    /**
     * 本地保存通知对象记录
     */
    fun saveObjectLocal() {
        // Replaces the stored table with every fetched member except the select-all row, whether
        // selected or not. With an empty list the table just ends up empty.
        val objectDao = DaoHelper.getSession().dbMemberDao
        objectDao.deleteAll()
        objectDao.insertOrReplaceInTx(adapter.data.drop(1).map { it.first.convert() })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onObjectSearched(message: Message) {
        if(message.what == MsgWhat.MSG_SEARCH){
            // Only sets isSelect on matching rows; selections made earlier are never cleared here.
            val searched = message.obj as ArrayList<String>
            if (searched.isEmpty()) return
            // Ids that are not in this list are skipped.
            searched.forEach { id ->
                adapter.data.firstOrNull { it.first.memberId == id }?.apply { this.second.isSelect = true }
            }
            adapter.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }
}
