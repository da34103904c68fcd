/*
 * Lets a teacher mark one task as complete or send it back for revision, with a score, grade or
 * evaluation and a required written opinion. onInitView reads the intent extras to choose which
 * input is shown (a numeric score field or a level picker backed by a grid dialog) and to prefill
 * earlier values, and it wires the menu action to correct. correct checks the opinion and, for
 * numeric scores, the ceiling, then builds the score string from isComplete and type and sends it
 * through TeachersApi wrapped in KromiseCall. On success it posts MsgWhat.MSG_CORRECTING_TASK and
 * closes; on failure it shows the returned message and stays open.
 */
package com.zalnevia.teachers.ui.task

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.TextView
import com.zalnevia.core.components.TextListener
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.model.MsgWhat
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi
import com.zalnevia.teachers.ui.dialog.GridSelectDialog
import com.zalnevia.widget.toast.XToast

/**
 * Screen for correcting a single task, configured entirely by the extras named in the companion
 * constants.
 */
class CorrectingTaskActivity : BaseActivity() {

    companion object {
        const val EXTRA_CORRECT = "EXTRA_CORRECT"
        const val EXTRA_SCORE = "EXTRA_SCORE"
        const val EXTRA_TASK_ID = "EXTRA_TASK_ID"
        const val EXTRA_REVISE = "EXTRA_REVISE"
        const val EXTRA_OPINION = "EXTRA_OPINION"
        const val EXTRA_MAX_SCORE = "EXTRA_MAX_SCORE"
    }

    /**
     * Each view is looked up only on first use, which must come after the content view exists or
     * findViewById finds nothing.
     */
    private val flScore: FrameLayout by lazy { findViewById<FrameLayout>(R.id.fl_score) }
    private val flLevel: FrameLayout by lazy { findViewById<FrameLayout>(R.id.fl_level) }
    private val etScore: EditText by lazy { findViewById<EditText>(R.id.et_task_score) }
    private val tvLevel: TextView by lazy { findViewById<TextView>(R.id.tv_level) }
    private val etOpinion: EditText by lazy { findViewById<EditText>(R.id.et_opinion) }
    private val tvLength: TextView by lazy { findViewById<TextView>(R.id.tv_length) }
    private val flCorrecting: FrameLayout by lazy { findViewById<FrameLayout>(R.id.fl_correcting) }

    /**
     * True means the task is marked complete, false means revise; it picks the status string sent
     * and whether any real score is sent.
     */
    private var isComplete = true
    /**
     * Chooses the visible input and how correct reads the score; a value other than the three
     * handled shows no input and sends "0".
     */
    private var type = "score"
    /**
     * Ceiling for numeric scores only, kept at 100 unless EXTRA_MAX_SCORE is supplied.
     */
    private var max = 100

    override fun onInitView() {
        super.onInitView()
        title!!.apply {
            setTitle("批改作业")
            setImageResId(R.mipmap.common_nav_icon_close)
            setOnBackClickListener { finish() }
            setMenu("批改")
            setOnMenuClickListener {
                correct()
            }
        }

        // Runs after every edit, including the setText from EXTRA_OPINION further down, so a
        // 12-character prefilled opinion shows "12 / 500"; it only displays the count and does not
        // cap it.
        etOpinion.addTextChangedListener(TextListener(after = {
            tvLength.text = "${it!!.length} / 500"
        }))

        // A missing EXTRA_REVISE counts as false, so the screen opens in complete mode.
        isComplete = !intent.getBooleanExtra(EXTRA_REVISE, false)

        val rgCorrectResult = findViewById<RadioGroup>(R.id.rg_correct_result)
        // Hiding flCorrecting in revise mode keeps whatever the inputs hold, but correct ignores
        // them and sends "0".
        rgCorrectResult.setOnCheckedChangeListener { _, checkedId ->
            isComplete = checkedId == R.id.rb_complete
            if (isComplete) {
                flCorrecting.visibility = View.VISIBLE
            } else {
                flCorrecting.visibility = View.GONE
            }
        }
        // Checked after the listener is set, so revise opens with flCorrecting hidden.
        rgCorrectResult.check(if (isComplete) R.id.rb_complete else R.id.rb_revise)

        // EXTRA_CORRECT must be present; type is non-null, so a missing extra fails here instead
        // of keeping the default "score".
        type = intent.getStringExtra(EXTRA_CORRECT)

        // Earlier score, grade or evaluation used only for prefilling; blank when absent.
        val score = if (intent.hasExtra(EXTRA_SCORE)) {
            intent.getStringExtra(EXTRA_SCORE)
        } else {
            ""
        }

        when (type) {
            "score" -> {
                flScore.visibility = View.VISIBLE

                if (intent.hasExtra(EXTRA_MAX_SCORE)) {
                    max = intent.getIntExtra(EXTRA_MAX_SCORE, 100)
                }
                etScore.setText(score)
            }
            "grade" -> {
                flLevel.visibility = View.VISIBLE

                // The dialog reports a position, so this order is what maps a choice to its label:
                // position 4 gives "B".
                val data = arrayListOf("A-", "A", "A+", "B-", "B", "B+", "C-", "C", "C+", "D-", "D", "D+")

                flLevel.setOnClickListener {
                    val gridSelectDialog = GridSelectDialog.newInstance()
                    gridSelectDialog.setTitle("选择作业等级")
                    gridSelectDialog.setGrid(2, 24, 24)
                    gridSelectDialog.setData(data)
                    gridSelectDialog.isBottomDialog(true)
                    // A position of -1 means nothing was picked, and tvLevel keeps its current
                    // text.
                    gridSelectDialog.setPositiveButton("确定") { dialog, which ->
                        if (which != -1) tvLevel.text = data[which]
                        dialog.dismiss()
                    }
                    gridSelectDialog.setCancelable(false)
                    gridSelectDialog.show(supportFragmentManager, "")
                }

                // The prefilled value is shown as given and is not checked against data.
                tvLevel.text = score
            }
            "evaluate" -> {
                flLevel.visibility = View.VISIBLE

                // Same picker flow as the grade branch, with four evaluation labels instead of
                // twelve grades.
                val data = arrayListOf("优秀", "良好", "及格", "不及格")

                flLevel.setOnClickListener {
                    val gridSelectDialog = GridSelectDialog.newInstance()
                    gridSelectDialog.setTitle("选择作业评价")
                    gridSelectDialog.setGrid(2, 24, 24)
                    gridSelectDialog.setData(data)
                    gridSelectDialog.isBottomDialog(true)
                    gridSelectDialog.setPositiveButton("确定") { dialog, which ->
                        if (which != -1) tvLevel.text = data[which]
                        dialog.dismiss()
                    }
                    gridSelectDialog.setCancelable(false)
                    gridSelectDialog.show(supportFragmentManager, "")
                }

                tvLevel.text = score
            }
        }

        if (intent.hasExtra(EXTRA_OPINION)) {
            etOpinion.setText(intent.getStringExtra(EXTRA_OPINION))
        }
    }

    override fun onInitData() {
        super.onInitData()
    }

    private fun correct() {
        // An opinion is required in both complete and revise mode.
        if (etOpinion.text.toString().isEmpty()) {
            XToast.danger(applicationContext, "请输入批改意见", R.mipmap.common_hint_exclamation_mark)
            return
        }

        // Revise mode always sends "0", whatever the inputs show.
        val score = if (isComplete) {
            when (type) {
                "score" -> {
                    val score = etScore.text.toString()
                    // Only the ceiling is checked. An empty score is allowed and sent as an empty
                    // string. With max 100, "120" is rejected, and so is a number too long for an Int.
                    if (score.isNotEmpty() && (score.toIntOrNull() ?: Int.MAX_VALUE) > max) {
                        XToast.danger(applicationContext, "最高分数为 $max", R.mipmap.common_hint_exclamation_mark)
                        return
                    }
                    score
                }
                "grade", "evaluate" -> tvLevel.text.toString()
                else -> "0"
            }
        } else {
            "0"
        }

        // EXTRA_TASK_ID is required; the !! below throws if it is missing.
        val taskId = intent.getStringExtra(EXTRA_TASK_ID)
        val call = RetrofitClient.getApi(TeachersApi::class.java)
                .taskCorrect(
                        taskId!!,
                        score,
                        etOpinion.text.toString(),
                        if (isComplete) "complete" else "revise"
                )
        // The success block posts MsgWhat.MSG_CORRECTING_TASK before finishing; the failure block
        // leaves the screen open so the same input can be resubmitted.
        KromiseCall(call)
                .then {
                    XToast.success(applicationContext, "批改完成", R.mipmap.common_hint_icon_tick)
                    MsgWhat.post(MsgWhat.MSG_CORRECTING_TASK)
                    finish()
                }
                .catch { _, msg ->
                    XToast.danger(applicationContext, msg, R.mipmap.common_hint_exclamation_mark)
                }
    }

    /**
     * Layout whose ids every lazy view above relies on.
     */
    override fun getLayoutId(): Int = R.layout.activity_correcting_task

}
