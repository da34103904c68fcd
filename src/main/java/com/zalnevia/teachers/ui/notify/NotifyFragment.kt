package com.zalnevia.teachers.ui.notify

import android.content.Intent
import android.os.Bundle

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseFragment
import com.zalnevia.teachers.model.Notice
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi
import com.zalnevia.teachers.ui.main.MainActivity
import com.zalnevia.widget.TitleLayout
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.SwipeRecyclerView
import com.zalnevia.widget.toast.XToast

class NotifyFragment : BaseFragment() {
  private val title by lazy { view!!.findViewById<TitleLayout>(R.id.tl_notify_title) }
  private val rvNotify by lazy { view!!.findViewById<SwipeRecyclerView>(R.id.swipe_recycler_notify) }
  private val adapter: DefaultRecyclerAdapter<Notice> by lazy {
    DefaultRecyclerAdapter<Notice> { inflater, parent, _ ->
      NotifyTypeViewHolder(inflater.inflate(R.layout.item_notify_type, parent, false)) { position ->
        startActivity(Intent(activity!!, NotifyListActivity::class.java).apply {
          putExtras(Bundle().apply {
            putString("EXTRA_NOTICE_TYPE", adapter.data[position].type)
          })
        })
      }
    }
  }

  companion object {
    fun newInstance(args: Bundle? = null) = NotifyFragment().apply { if(args!=null) arguments = args }
  }

  private fun refresh() {
    KromiseCall(RetrofitClient.getApi(TeachersApi::class.java).noticeSummary("teacher"))
      .then {
        var unread = 0
        it.takeIf { it.isNotEmpty() }?.run {
          forEach {
            unread += it.read
            // Slots follow the placeholder order set up in initData
            when (it.type) {
              "own" -> adapter.data[0].assign(it)
              "school" -> adapter.data[1].assign(it)
              "teacher" -> adapter.data[2].assign(it)
              "platform" -> adapter.data[3].assign(it)
            }
          }
          adapter.notifyDataSetChanged()
        }
        activity?.also { (it as MainActivity).setMsgCount(1, unread) }
        rvNotify.refreshing = false
      }
      .catch { _, msg ->
        activity?.let { XToast.danger(it.applicationContext, msg, R.mipmap.common_hint_exclamation_mark) }
        rvNotify.refreshing = false
      }
  }

  override fun onResume() {
    super.onResume()
    refresh()
  }

  override fun getLayoutId() = R.layout.fragment_notify

  override fun initData() {
    title.setTitle("通知")
    title.setMenu("发布通知")
    title.setOnMenuClickListener { startActivity(Intent(activity!!, NotifyPublishActivity::class.java)) }
    rvNotify.loadEnable = false
    rvNotify.onRefreshingListener = { refresh() }
    rvNotify.setAdapter(adapter)
    adapter.addAll(arrayListOf(
      Notice(type = "own", content = "暂无通知"),
      Notice(type = "school", content = "暂无通知"),
      Notice(type = "teacher", content = "暂无通知"),
      Notice(type = "platform", content = "暂无通知")
    ))
  }
}
