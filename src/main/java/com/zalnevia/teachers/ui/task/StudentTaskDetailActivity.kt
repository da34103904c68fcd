/*
 * Shows one student's submitted assignment to a teacher and lets the teacher open the correcting
 * screen for it. onInitData parses the STask passed as JSON in the launching intent, draws it at
 * once, then asks TeachersApi for a fresh copy and draws that over it. An EventBus message with
 * MSG_CORRECTING_TASK repeats the fetch on the main thread. setTask both fills the views and
 * rebinds the correcting button, so the button always carries the most recently drawn task.
 */
package com.zalnevia.teachers.ui.task

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.model.MsgWhat
import com.zalnevia.teachers.model.STask
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi
import com.zalnevia.teachers.widget.TaskDetailLayout
import com.zalnevia.widget.preview.PreviewActivity
import com.zalnevia.widget.toast.XToast
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StudentTaskDetailActivity : BaseActivity() {
    companion object {
        /**
         * The value must be an STask serialized with Gson; onInitData reads it without a null
         * check.
         */
        const val EXTRA_TASK_DETAIL = "EXTRA_TASK_DETAIL"
    }

    private val tvStudentName by lazy { findViewById<TextView>(R.id.tv_student_name)}
    private val tvSubmitTime by lazy { findViewById<TextView>(R.id.tv_submit_time)}
    private val tvForCorrecting by lazy { findViewById<TextView>(R.id.tv_for_correcting)}
    private val tvForRevise by lazy { findViewById<TextView>(R.id.tv_for_revise)}
    private val tvScore by lazy { findViewById<TextView>(R.id.tv_score)}
    private val tdlTask by lazy { findViewById<TaskDetailLayout>(R.id.tdl_task)}
    private val tvCorrectingTime by lazy { findViewById<TextView>(R.id.tv_correcting_time)}
    private val tvOpinion by lazy { findViewById<TextView>(R.id.tv_opinion)}
    private val tvCorrecting by lazy { findViewById<TextView>(R.id.tv_correcting)}
    private val llOpinion by lazy { findViewById<LinearLayout>(R.id.ll_opinion)}

    /**
     * Set in onInitData before the first getTask call, so any fetch made before onInitData would
     * throw on this uninitialized property.
     */
    private lateinit var taskId: String

    override fun onInitView() {
        super.onInitView()
        title!!.setTitle("作业详情")
        title!!.setImageResId(R.mipmap.common_nav_icon_back)
        title!!.setOnBackClickListener { finish() }
    }

    override fun onInitData() {
        super.onInitData()
        val json = intent.getStringExtra(EXTRA_TASK_DETAIL)
        // Gson returns null for a null string, so a launch without the extra fails on the next
        // line.
        val sTask = Gson().fromJson<STask>(json, STask::class.java)
        taskId = sTask.taskId
        setTask(sTask)
        // The intent copy fills the screen immediately; this request then replaces it with the
        // server's version.
        getTask()
    }

    private fun getTask() {
        KromiseCall(RetrofitClient.getApi(TeachersApi::class.java)
            .taskDetailForStudent(taskId))
            // An answer that comes after the user has left draws nothing: Glide refuses a destroyed activity.
            .then {sTask -> if (!isDestroyed) setTask(sTask) }
            .catch { _, msg -> XToast.danger(applicationContext, msg, R.mipmap.common_hint_exclamation_mark) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(msg: Message) {
        when(msg.what) {
            // Any other message code is ignored.
            MsgWhat.MSG_CORRECTING_TASK -> getTask()
        }
    }

    private fun setTask(sTask: STask) {
        tvStudentName.text = "${sTask.student.name}的作业"
        tvSubmitTime.text = "提交时间: " + sTask.submitTime.dateFormat("MM/dd HH:mm")
        // Branches are tried in order and only the first true flag applies, so a task with both
        // isModify and isComplete is shown as awaiting correction; if no flag is set, the views
        // keep their layout defaults.
        when {
            sTask.isModify -> {
                tvScore.visibility = View.GONE
                tvForRevise.visibility = View.GONE
                tvForCorrecting.visibility = View.VISIBLE
                tdlTask.setOpening(true)
            }
            sTask.isRevise -> {
                tvScore.visibility = View.GONE
                tvForCorrecting.visibility = View.GONE
                tvForRevise.visibility = View.VISIBLE
                llOpinion.visibility = View.VISIBLE
            }
            sTask.isComplete -> {
                tvForCorrecting.visibility = View.GONE
                tvForRevise.visibility = View.GONE
                tvScore.visibility = View.VISIBLE
                tvScore.text = sTask.score.toString()
                llOpinion.visibility = View.VISIBLE
            }
        }
        if (sTask.contents != null) {
            tdlTask.setContents(sTask.contents)
            // The preview receives only image contents, so a tapped URL's index counts images
            // alone: tapping the second image among five mixed items opens position 1.
            val images = sTask.contents.filter { content -> content.isImage() }
                .map { content -> content.content }
            tdlTask.setOnImageClickListener { imageUrl ->
                PreviewActivity.start(
                    this,
                    images as ArrayList<String>,
                    images.indexOf(imageUrl)
                )
            }
        }
        // Already-corrected tasks show the correction time, the opinion and a relabelled button.
        if (sTask.isComplete || sTask.isRevise) {
            tvCorrectingTime.text =
                "批改时间: " + sTask.modifyTime.dateFormat("MM/dd HH:mm")
            tvOpinion.text = sTask.opinion
            tvCorrecting.text = "重新批改"
        }
        // The lambda captures this call's sTask, so each redraw rebinds the button to the latest
        // data.
        tvCorrecting.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("EXTRA_CORRECT", sTask.task.correct)
            bundle.putString("EXTRA_TASK_ID", sTask.taskId)
            if (sTask.task.correct == "score") {
                // A maximum score is sent only when the correction mode is "score".
                bundle.putInt("EXTRA_MAX_SCORE", sTask.task.score)
            }
            // A null or empty opinion or score is left out of the bundle.
            if (sTask.opinion?.isNotEmpty() == true) {
                bundle.putString("EXTRA_OPINION", sTask.opinion)
            }
            if (sTask.score?.isNotEmpty() == true) {
                bundle.putString("EXTRA_SCORE", sTask.score)
            }
            if (sTask.isRevise) {
                bundle.putBoolean("EXTRA_REVISE", true)
            }
            startActivity(Intent(this, CorrectingTaskActivity::class.java).apply {
                putExtras(bundle)
            })
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_student_task_detail
}
