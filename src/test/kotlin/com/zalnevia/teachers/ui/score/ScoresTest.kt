/*
 * Checks the exam results screens under Robolectric: PerformanceListActivity lists exams per
 * taught class, pages until the server has no more, and opens ClassPerformanceActivity with the
 * exam and class ids. ClassPerformanceActivity loads students and subject chips; a chip filters
 * the scores, and a row expands into per-subject details. The last test covers a class with no
 * scores. A teacher is logged in before each test.
 */
package com.zalnevia.teachers.ui.score

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalnevia.teachers.R
import com.zalnevia.teachers.ServerRule
import com.zalnevia.teachers.ServerRule.Companion.awaitMain
import com.zalnevia.teachers.ServerRule.Companion.row
import com.zalnevia.teachers.app.TeachersApp
import com.zalnevia.widget.refresh.SwipeRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The exam results list and a class's results by subject. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TeachersApp::class)
class ScoresTest {

    @get:Rule
    val server = ServerRule()

    @Before
    fun login() {
        server.loginAsTeacher()
    }

    /**
     * A shorthand that reads a TextView's text as a String.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun resultsListPagesToItsEndAndOpensAClass() {
        val activity = Robolectric.buildActivity(PerformanceListActivity::class.java).setup().get()
        val swipe = activity.findViewById<SwipeRecyclerView>(R.id.swipe_recycler)
        val list = swipe.recyclerView
        // The adapter also counts footers, so data has arrived only once itemCount exceeds
        // footersCount.
        awaitMain { list.adapter!!.itemCount > swipe.footersCount }
        // the month exam (newest) in both classes taught, then the midterm; class 2 has no month scores
        val rows = (0..3).map { list.row(it) }
        assertEquals(listOf("第一次月考", "第一次月考", "期中考试", "期中考试"), rows.map { it.text(R.id.tv_exam_name) })
        assertEquals("月考", rows[0].text(R.id.tv_exam_type))
        // Only row 1 shows the not-recorded marker.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE),
                rows.map { it.findViewById<View>(R.id.tv_performance_un_record).visibility })
        // Asking for row 4, past the four results, reaches the end and triggers the next load,
        // which is expected to report ON_EMPTY and add nothing.
        list.row(4)
        awaitMain { swipe.loadSate == SwipeRecyclerView.ON_EMPTY }
        assertEquals(4 + swipe.footersCount, list.adapter!!.itemCount)

        rows[2].performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ClassPerformanceActivity::class.java.name, started.component!!.className)
        // Row 2, a midterm row, must open exam e1 for class c1.
        assertEquals("e1", started.getStringExtra(ClassPerformanceActivity.EXTRA_EXAM_ID))
        assertEquals("1班", rows[2].text(R.id.tv_class_name))
        assertEquals("c1", started.getStringExtra(ClassPerformanceActivity.EXTRA_CLASS_ID))
    }

    @Test
    @Config(qualifiers = "xhdpi") // divider_base is 1 px: the chips lie 8 px apart, flush with both edges
    fun subjectChipsChangeTheScoresAndRowsExpand() {
        val intent = Intent().putExtra(ClassPerformanceActivity.EXTRA_EXAM_ID, "e1").putExtra(ClassPerformanceActivity.EXTRA_CLASS_ID, "c1")
        val activity = Robolectric.buildActivity(ClassPerformanceActivity::class.java, intent).setup().get()
        // The screen is ready once five student scores and four chips (one for all subjects plus
        // three subjects) have loaded.
        awaitMain { activity.scoreAdapter.data.size == 5 && activity.subjectAdapter.data.size == 4 }
        val scores = activity.findViewById<RecyclerView>(R.id.rv_score)
        val chips = activity.findViewById<RecyclerView>(R.id.rv_subject)
        assertEquals(listOf("全部", "语文", "数学", "英语"), (0..3).map { (chips.row(it) as TextView).text.toString() })
        val grid = chips.layoutManager!!
        // The left insets 0, 2, 4, 6 and right insets 6, 4, 2, 0 give each chip 6 px in total, so
        // all chips keep equal width. The gaps are 6+2, 4+4 and 2+6, each 8 px, with 0 at both
        // edges.
        assertEquals(listOf(0, 2, 4, 6, 6, 4, 2, 0), (0..3).map { grid.getLeftDecorationWidth(chips.row(it)) } + (0..3).map { grid.getRightDecorationWidth(chips.row(it)) })
        val total = scores.row(0).text(R.id.tv_student_score)
        // The first row shows the total score under the "分数: " prefix.
        assertEquals("分数: ${activity.scoreAdapter.data[0].first.total}", total)

        scores.row(0).performClick()
        awaitMain { scores.row(0).findViewById<View>(R.id.ll_subject_score_detail).visibility == View.VISIBLE }
        // The expanded row holds one detail line per subject, three in all, and its arrow is
        // turned by 180 degrees.
        assertEquals(3, scores.row(0).findViewById<LinearLayout>(R.id.ll_subject_score_detail).childCount)
        assertEquals(180F, scores.row(0).findViewById<View>(R.id.iv_arrow).rotation)

        chips.row(2).performClick() // 数学
        // Filtering is complete once the first student's details contain only the subject chosen.
        awaitMain { activity.scoreAdapter.data.first().first.details.singleOrNull()?.subject == "数学" }
        assertTrue(chips.row(2).isSelected && !chips.row(0).isSelected)
        // Choosing a chip moves the selection to it, changes the score shown, and collapses the
        // expanded row.
        assertNotEquals(total, scores.row(0).text(R.id.tv_student_score))
        // The header line must start with the teacher label and that subject's teacher.
        assertTrue(activity.findViewById<TextView>(R.id.tv_average_score).text.startsWith("任教老师：王芳"))
        assertEquals(View.GONE, scores.row(0).findViewById<View>(R.id.ll_subject_score_detail).visibility)
    }

    @Test
    fun classWithoutScoresShowsTheHint() {
        val intent = Intent().putExtra(ClassPerformanceActivity.EXTRA_EXAM_ID, "e2").putExtra(ClassPerformanceActivity.EXTRA_CLASS_ID, "c2")
        val activity = Robolectric.buildActivity(ClassPerformanceActivity::class.java, intent).setup().get()
        // Exam e2 for class c2 has no scores, so the empty layout and its two-line hint are shown.
        awaitMain { activity.findViewById<View>(R.id.cl_empty).visibility == View.VISIBLE }
        assertEquals("所有科目都未录入成绩\n请登录web网页录入成绩", activity.findViewById<TextView>(R.id.tv_hint).text.toString())
    }
}
