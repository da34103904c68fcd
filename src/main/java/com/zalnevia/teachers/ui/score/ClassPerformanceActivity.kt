/*
 * Shows one class's results for one exam, with an "all" chip plus one chip per exam subject in a
 * four-column grid and a list of student score rows below. Data comes from the classScoreDetail
 * call. It is first sent with no subject from onInitData, then again each time a different chip is
 * tapped. Each response replaces the score list, the header texts and the empty-state views. The
 * subject chips are filled from the first response that carries exam subjects, and selectedIndex
 * tracks which chip holds the true flag. Per-subject detail rows are turned into SScore objects so
 * both views share one score adapter.
 */
package com.zalnevia.teachers.ui.score

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.model.BooleanWrapper
import com.zalnevia.teachers.model.Exam
import com.zalnevia.teachers.model.SSDetail
import com.zalnevia.teachers.model.SScore
import com.zalnevia.teachers.model.Subject
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi
import com.zalnevia.teachers.widget.GridDivider
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.toast.XToast

import java.util.Date

class ClassPerformanceActivity : BaseActivity() {
    //    班级考试id
    private val examId: String? by lazy { intent.getStringExtra(EXTRA_EXAM_ID) }
    //    班级id
    private val classId: String? by lazy { intent.getStringExtra(EXTRA_CLASS_ID) }
    private val tvExamName: TextView by lazy { findViewById<TextView>(R.id.tv_exam_name) }
    private val tvClassName: TextView by lazy { findViewById<TextView>(R.id.tv_class_name) }
    private val rvSubject: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_subject) }
    private val tvAverageScore: TextView by lazy { findViewById<TextView>(R.id.tv_average_score) }
    private val rvScore: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_score) }
    private val llScoreDetail: LinearLayout by lazy { findViewById<LinearLayout>(R.id.ll_score_detail) }
    private val tvHint: TextView by lazy { findViewById<TextView>(R.id.tv_hint) }
    private val clEmpty: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.cl_empty) }

    /**
     * Each chip pairs a Subject with its selected flag. Tapping an unselected chip clears the old
     * chip's flag (when one is set), sets the new one, records its index and reloads the scores.
     * Tapping the chip that is already selected does nothing.
     */
    internal val subjectAdapter: DefaultRecyclerAdapter<Pair<Subject, Boolean>> by lazy {
        DefaultRecyclerAdapter<Pair<Subject, Boolean>>({ inflater, parent, viewType ->
            val view = inflater.inflate(R.layout.item_subject, parent, false)
            SubjectViewHolder(view) { position ->
                if (position != selectedIndex) {
                    if (selectedIndex != -1) {
                        val old = subjectAdapter.data[selectedIndex]
                        subjectAdapter.replace((old.copy(first = old.first, second = false)), selectedIndex)
                    }
                    val old = subjectAdapter.data[position]
                    subjectAdapter.replace((old.copy(first = old.first, second = true)), position)

                    selectedIndex = position

                    // Here old holds the newly tapped entry, so its subjectId is sent. For
                    // example, tapping index 2 requests that subject, while tapping index 0 sends
                    // null and reloads the whole class.
                    getClassScoreDetail(if (selectedIndex == 0) null else old.first.subjectId.toString())
                }
            }
        })
    }

    /**
     * Each student row carries a BooleanWrapper that starts false, and a tap flips it for that row
     * alone.
     */
    internal val scoreAdapter: DefaultRecyclerAdapter<Pair<SScore, BooleanWrapper>> by lazy {
        DefaultRecyclerAdapter<Pair<SScore, BooleanWrapper>>({ inflater, parent, viewType ->
            val view = inflater.inflate(R.layout.item_student_performance, parent, false)
            ScoreViewHolder(view) { position ->
                scoreAdapter.observeItem(position) {
                    second.value = !second.value
                }
            }
        })
    }

    /**
     * Starts at 0 to match the "all" entry added as selected in onInitView. The click handler also
     * checks for -1, which stands for no selected chip.
     */
    internal var selectedIndex: Int = 0

    companion object {
        const val EXTRA_EXAM_ID = "EXTRA_EXAM_ID"
        const val EXTRA_CLASS_ID = "EXTRA_CLASS_ID"
    }

    override fun onInitView() {
        super.onInitView()

        title!!.apply {
            setTitle("班级成绩")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
        }

        // Seeds the grid with the "all" chip marked selected. Subjects are appended after it, so
        // position 0 stands for the whole class.
        subjectAdapter.addAll(arrayListOf<Pair<Subject, Boolean>>(Subject("all", "全部", false) to true))
        rvSubject.adapter = subjectAdapter
        rvSubject.layoutManager = GridLayoutManager(this, 4)
        rvSubject.addItemDecoration(GridDivider(this, 8, 16, true))

        rvScore.adapter = scoreAdapter
        rvScore.layoutManager = LinearLayoutManager(this)
    }

    override fun onInitData() {
        super.onInitData()
        getClassScoreDetail()
    }

    internal fun getClassScoreDetail(subjectId: String? = null) {
        // Page 1 with pageSize 999 asks for up to 999 rows in one request. examId and classId come
        // from the launching intent and may be null.
        val map = hashMapOf<String, String?>(
                Pair("examId", examId),
                Pair("classId", classId),
                Pair("page", "1"),
                Pair("pageSize", "999")
        )
        // subjectId is added only for a single-subject request, which decides below whether
        // sscores or ssdetails is read.
        if (subjectId != null) {
            map.put("subjectId", subjectId)
        }
        val call = RetrofitClient.getApi(TeachersApi::class.java).classScoreDetail(map as HashMap<String, String>)
        KromiseCall(call)
                .then {
                    tvExamName.text = it.score.exam.name
                    tvClassName.text = it.score.clazz.name

                    scoreAdapter.clear()
                    // The whole-class view reads sscores. A subject view reads ssdetails and
                    // converts each entry with createSScore. In both cases a null or empty list
                    // shows the empty panel with its own hint and hides the average line.
                    if (subjectId == null) {
                        if (it.sscores != null && !it.sscores.isEmpty()) {
                            scoreAdapter.addAll(it.sscores.map { Pair<SScore, BooleanWrapper>(it, BooleanWrapper(false)) })
                            clEmpty.visibility = View.INVISIBLE
                            llScoreDetail.visibility = View.VISIBLE
                            tvAverageScore.visibility = View.VISIBLE
                            tvAverageScore.text = "平均分: ${it.score.average}"
                        } else {
                            clEmpty.visibility = View.VISIBLE
                            llScoreDetail.visibility = View.INVISIBLE
                            tvHint.text = "所有科目都未录入成绩\n请登录web网页录入成绩"
                            tvAverageScore.visibility = View.GONE
                        }
                    } else {
                        if (it.ssdetails != null && !it.ssdetails.isEmpty()) {
                            scoreAdapter.addAll(it.ssdetails.map { detail -> Pair<SScore, BooleanWrapper>(createSScore(detail, it.score.exam), BooleanWrapper(false)) })
                            clEmpty.visibility = View.INVISIBLE
                            llScoreDetail.visibility = View.VISIBLE
                            tvAverageScore.visibility = View.VISIBLE
                            // The teacher name is put before the average only when the response
                            // carries a teachers object.
                            if (it.teachers != null) {
                                tvAverageScore.text = "任教老师：${it.teachers!!.name}    平均分: ${it.score.average}"
                            } else {
                                tvAverageScore.text = "平均分: ${it.score.average}"
                            }
                        } else {
                            clEmpty.visibility = View.VISIBLE
                            llScoreDetail.visibility = View.INVISIBLE
                            tvHint.text = "当前科目未录入成绩，请登录web网页录入成绩"
                            tvAverageScore.visibility = View.GONE
                        }
                    }


                    // When the exam has no subjects, the chip grid is left untouched and the enter
                    // flag below is not set.
                    if (it.score.exam.subjects == null || it.score.exam.subjects.isEmpty()) return@then

                    // Only the "all" entry is present: fill in the exam's subjects once
                    if (subjectAdapter.itemCount == 1) {
                        subjectAdapter.addAll(it.score.exam.subjects.map { it to false })
                    }
                    // Sets enter on the first chip's Subject after each successful load that has
                    // subjects.
                    subjectAdapter.observeItem(0) {
                        first.enter = true
                    }
                }
                .catch { code, msg ->
                    XToast.danger(applicationContext, msg, R.mipmap.common_hint_exclamation_mark)

                    // On failure the message is toasted and the empty panel shows the per-subject
                    // hint, even for a whole-class request. The average line's visibility is left
                    // as it was.
                    clEmpty.visibility = View.VISIBLE
                    llScoreDetail.visibility = View.INVISIBLE
                    tvHint.text = "当前科目未录入成绩，请登录web网页录入成绩"
                }
    }

    /**
     * Builds a list row from one student's subject detail. Its score fills both score arguments,
     * both rankings are copied, the timestamp is the current time, and the detail becomes the only
     * entry of the detail list. A null student throws here.
     */
    private fun createSScore(ssDetail: SSDetail, exam: Exam): SScore {
        return SScore(ssDetail.score, ssDetail.score, ssDetail.granking, ssDetail.cranking, Date().time, ssDetail.student!!, exam, listOf(ssDetail))
    }

    override fun getLayoutId(): Int = R.layout.activity_class_performance
}
