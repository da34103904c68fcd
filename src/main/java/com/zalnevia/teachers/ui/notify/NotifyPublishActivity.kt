/*
 * Collects a notice and posts it to noticePublish as one JSON string. Picking recipients is a
 * round trip: the choice in the dialog sets pickingType and opens SelectObjectActivity, which
 * later posts the chosen List<NMember> to onObjectSelected; only then are objectType and members
 * replaced. publish checks the content and the recipients, builds a PublishNotice, shows the
 * loading dialog while the call runs, and ends in showResult.
 */
package com.zalnevia.teachers.ui.notify

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.model.NMember
import com.zalnevia.teachers.model.PublishNotice
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi
import com.zalnevia.teachers.network.manager.UserManager
import com.zalnevia.teachers.ui.dialog.NoticeDialog
import com.zalnevia.teachers.ui.dialog.NotifyObjectSelectDialog
import com.zalnevia.teachers.utils.danger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 发布通知: content, recipients picked through NotifyObjectSelectDialog and SelectObjectActivity,
 * optional SMS and required reply.
 */
class NotifyPublishActivity : BaseActivity() {

    private val etContent by lazy { findViewById<EditText>(R.id.et_notify_content) }
    private val tvObject by lazy { findViewById<TextView>(R.id.tv_notify_object) }
    private val cbSendSms by lazy { findViewById<CheckBox>(R.id.cb_send_sms) }
    private val cbMustReply by lazy { findViewById<CheckBox>(R.id.cb_must_reply) }
    private val etReplyContent by lazy { findViewById<EditText>(R.id.et_reply_content) }

    // The member type of the picked members, sent as mode; pickingType is the one being picked.
    private var objectType = NMember.TYPE_STUDENT
    /**
     * Kept apart from objectType, so that leaving SelectObjectActivity without confirming keeps
     * the earlier type and members together.
     */
    private var pickingType = objectType
    private var members: List<NMember> = emptyList()

    override fun getLayoutId(): Int = R.layout.activity_notify_publish

    override fun onInitView() {
        super.onInitView()
        title?.setTitle("发布通知")?.setImageResId(R.mipmap.common_nav_icon_back)
            ?.setOnBackClickListener { finish() }?.setMenu("发布")?.setOnMenuClickListener { publish() }
        findViewById<View>(R.id.ll_notify_object).setOnClickListener {
            NotifyObjectSelectDialog.newInstance().setItemSelectListener { code ->
                pickingType = NMember.code2Type(code)
                startActivity(Intent(this, SelectObjectActivity::class.java).apply {
                    putExtra(SelectObjectActivity.ARGS_TYPE, pickingType)
                })
            }.show(supportFragmentManager, "object")
        }
        cbMustReply.setOnCheckedChangeListener { _, isChecked ->
            etReplyContent.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
    }

    /**
     * SelectObjectActivity posts the chosen members when its 确定 is tapped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onObjectSelected(selected: List<NMember>) {
        // The type is committed together with the members, so mode describes the members that
        // arrived with it.
        objectType = pickingType
        members = selected
        // Names are joined with 、 for display; an empty selection clears the text.
        tvObject.text = selected.joinToString("、") { it.name }
    }

    private fun publish() {
        val content = etContent.text.toString()
        // isBlank also rejects text made only of whitespace; the raw text, spaces included, is
        // what gets sent.
        if (content.isBlank()) {
            danger("请输入通知内容")
            return
        }
        // The list stays empty until a selection arrives through onObjectSelected.
        if (members.isEmpty()) {
            danger("请选择发布对象")
            return
        }
        // object is the member ids joined by commas, so ids a1 and b2 give "a1,b2". replyContent
        // is filled only when a reply is required and is null otherwise. teacher needs a logged-in
        // user, because getUser() is asserted non-null.
        val notice = PublishNotice(
            content = content,
            `object` = members.joinToString(",") { it.memberId },
            imgurl = null,
            send = if (cbSendSms.isChecked) "sms" else "push",
            mode = objectType,
            mustReply = if (cbMustReply.isChecked) "yes" else "no",
            replyContent = if (cbMustReply.isChecked) etReplyContent.text.toString() else null,
            teacher = UserManager.getUser()!!
        )
        // The loading dialog is dismissed on both the success and the failure path before the
        // result dialog appears.
        loading.show("发布中...")
        // With its default settings Gson leaves out null fields, so imgurl and a null replyContent
        // are missing from the JSON rather than sent as null.
        KromiseCall(RetrofitClient.getApi(TeachersApi::class.java).noticePublish(Gson().toJson(notice)))
            .then {
                loading.dismiss()
                showResult("发布成功", R.mipmap.common_hint_icon_tick, true)
            }
            .catch { _, msg ->
                loading.dismiss()
                // The call's error text is shown unchanged with the warning icon.
                showResult(msg, R.mipmap.hone_icon_exclamationmark, false)
            }
    }

    private fun showResult(msg: String, icon: Int, success: Boolean) {
        val dialog = NoticeDialog.newInstance()
        dialog.setContent(msg)
        dialog.setAlertIcon(icon)
        // Only a success closes the screen after 确定; after a failure the form keeps its input for
        // another try.
        dialog.setPositiveButton("确定", DialogInterface.OnClickListener { d, _ ->
            d.dismiss()
            if (success) finish()
        })
        dialog.show(supportFragmentManager, "notice")
    }
}
