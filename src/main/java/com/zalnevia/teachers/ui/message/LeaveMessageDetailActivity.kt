/*
 * Shows one leave-message with its replies and lets the user post a reply. onInitData reads the
 * message id from the intent and calls getMessageDetail, which fills the sender, date, highlighted
 * content and reply list from one network response. reply posts the typed text, then clears the
 * input and calls getMessageDetail again so the new reply appears.
 */
package com.zalnevia.teachers.ui.message

import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalnevia.core.components.TextListener
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.model.MReply
import com.zalnevia.teachers.model.User
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.SwipeRecyclerView
import com.zalnevia.widget.toast.XToast
import java.util.Date
import kotlin.Pair

class LeaveMessageDetailActivity : BaseActivity() {

    companion object {
        const val EXTRA_MSG_ID = "EXTRA_MSG_ID"
    }

    /**
     * Set in onInitData; both network calls read it, so calling them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var msgId: String

    private val tvMessageFrom by lazy { findViewById<TextView>(R.id.tv_message_from) }

    private val tvMessageDate by lazy { findViewById<TextView>(R.id.tv_message_date) }

    private val tvMessageContent by lazy { findViewById<TextView>(R.id.tv_message_content) }

    private val etReply by lazy { findViewById<EditText>(R.id.et_reply_content) }

    private val tvSend by lazy { findViewById<TextView>(R.id.tv_send) }

    private val swipeRecycler by lazy { findViewById<SwipeRecyclerView>(R.id.swipe_recycler_view) }

    /**
     * Each row pairs a reply with the message's parents user, so every row carries the same User.
     */
    private val adapter by lazy {
        DefaultRecyclerAdapter<Pair<MReply, User>> { inflater, parent, _ ->
            LeaveMessageReplyViewHolder(inflater.inflate(R.layout.item_leave_message_reply, parent, false))
        }
    }

    override fun onPreCreate() {
        super.onPreCreate()
        // The immersion bar is configured by hand in onInitView instead, with keyboardEnable on.
        shouldInitImmersionBar = false
    }

    override fun onInitView() {
        super.onInitView()
        immersionBar!!.statusBarColor(R.color.colorPrimary, R.color.colorPrimary)
            .fitsSystemWindows(true)
            .keyboardEnable(true)
            .init()

        with(title!!) {
            setTitle("留言详情")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
        }

        // Send stays hidden until the input has text; whitespace-only text still counts as
        // non-empty and shows it.
        tvSend.visibility = View.INVISIBLE
        etReply.addTextChangedListener(TextListener(after = {
            if (it!!.isNotEmpty()) {
                tvSend.visibility = View.VISIBLE
            } else {
                tvSend.visibility = View.INVISIBLE
            }
        }))

        tvSend.setOnClickListener { reply() }

        swipeRecycler.setAdapter(adapter)
        // Pull-to-refresh is off, so the list only changes through getMessageDetail.
        swipeRecycler.refreshLayout.isEnabled = false

    }

    override fun onInitData() {
        super.onInitData()
        msgId = intent.getStringExtra(EXTRA_MSG_ID)
        getMessageDetail()
    }

    private fun getMessageDetail() {
        val map = hashMapOf<String, String>()
        map["msgId"] = msgId
        map["operate"] = "update"
        val call = RetrofitClient.getApi(TeachersApi::class.java).messageDetail(map)
        KromiseCall(call)
            .then {
                it.message!!.run {
                    // A null reply list leaves the current rows untouched; otherwise rows are
                    // cleared before refilling, so reloading after a reply does not duplicate
                    // them.
                    if (null != replys) {
                        adapter.clear()
                        adapter.addAll(it.message!!.replys!!.map { reply -> reply to it.message!!.parents })
                        (swipeRecycler.recyclerView.layoutManager as GridLayoutManager).scrollToPosition(0)
                    }
                }

                tvMessageFrom.text = it.message!!.parents.name

                // The year is only shown for messages from a different year
                tvMessageDate.text = if (Date().year == Date(it.message!!.createTime).year) {
                    // Date.year counts from 1900, but both sides share that offset: a message from
                    // 2023 viewed in 2024 compares 123 with 124 and gets the full format.
                    dateFormat(it.message!!.createTime, "MM/dd HH:mm")
                } else {
                    dateFormat(it.message!!.createTime, "yyyy/MM/dd HH:mm")
                }

                // The colour span covers only "@name": for the name Li, "@Li" has length 3, so
                // indices 0 to 2 are coloured and the space and content keep the default colour.
                val accepter = "@" + it.message!!.accepter.name
                val spannableString = SpannableString(accepter + " " + it.message!!.content)
                spannableString.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this, R.color.c1)),
                    0, accepter.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                tvMessageContent.text = spannableString
            }
            .catch { _, msg ->
                XToast.danger(applicationContext, msg, R.mipmap.common_hint_exclamation_mark)
            }
    }

    private fun reply() {
        // The dialog is dismissed in finally, so it closes on both success and failure.
        loading.show("发送中...")
        // The text is sent untrimmed, exactly as typed.
        val call = RetrofitClient.getApi(TeachersApi::class.java).replyMessage(msgId, etReply.text.toString())
        KromiseCall(call)
            .then {
                // Clearing the input also hides Send through the text listener before the detail
                // reloads.
                etReply.setText("")
                getMessageDetail()
            }
            .catch { _, msg ->
                XToast.danger(applicationContext, msg, R.mipmap.common_hint_exclamation_mark)
            }
            .finally { loading.dismiss() }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_leave_message_detail
    }
}
