/*
 * Tests MainActivity's home tab against ServerRule's server with a teacher logged in. Before each
 * test the home data is also fetched directly through KromiseCall and kept in home, so asserts
 * compare the screen with the server's own answer rather than with fixed values. Setup waits until
 * that answer has arrived and the task card is visible. The helpers read text from view trees,
 * fetch function-grid cells once bound, and capture the intent a click starts.
 */
package com.zalnevia.teachers.ui.home

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.teachers.R
import com.zalnevia.teachers.ServerRule
import com.zalnevia.teachers.ServerRule.Companion.awaitMain
import com.zalnevia.teachers.ServerRule.Companion.row
import com.zalnevia.teachers.ServerRule.Companion.tapAt
import com.zalnevia.teachers.app.TeachersApp
import com.zalnevia.teachers.model.HomeData
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi
import com.zalnevia.teachers.ui.dialog.SwitcherDialog
import com.zalnevia.teachers.ui.attendance.AttendanceListActivity
import com.zalnevia.teachers.ui.attendance.ClassAttendanceActivity
import com.zalnevia.teachers.ui.main.MainActivity
import com.zalnevia.teachers.ui.message.LeaveMessageListActivity
import com.zalnevia.teachers.ui.score.PerformanceListActivity
import com.zalnevia.teachers.ui.task.TaskDetailActivity
import com.zalnevia.teachers.ui.task.TaskListActivity
import com.zalnevia.teachers.ui.web.JWebActivity
import com.zalnevia.teachers.ui.web.WebViewActivity
import com.zalnevia.widget.BannerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The home dashboard from the server, its cards and functions, and the live page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TeachersApp::class)
class HomeTest {

    @get:Rule
    val server = ServerRule()

    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity
    /**
     * The server's home answer, null until the callback of the direct fetch runs.
     */
    private var home: HomeData? = null

    @Before
    fun openHome() {
        server.loginAsTeacher()
        // This request is separate from the one MainActivity makes. Asserts treat the two answers
        // as the same data.
        KromiseCall(RetrofitClient.getApi(TeachersApi::class.java).getHomeData()).then { home = it }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        awaitMain { home != null && view(R.id.card_task).visibility == View.VISIBLE }
    }

    private fun view(id: Int) = main.findViewById<View>(id)

    /**
     * Texts of all TextViews under v in depth-first child order, an order the list asserts rely
     * on.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> listOf()
    }

    /**
     * The view of grid cell position once the RecyclerView has bound it. The wait is needed
     * because the grid is filled only after the data arrives.
     */
    private fun func(position: Int): View {
        val grid = main.findViewById<RecyclerView>(R.id.rv_func)
        awaitMain { grid.findViewHolderForAdapterPosition(position) != null }
        return grid.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The screen that a click on [v], or a tap on its child [at], starts. */
    private fun open(v: View, at: View? = null): Intent {
        // The wait covers clicks that start a screen after an asynchronous step.
        // nextStartedActivity removes the intent, while peek leaves it, so the next open sees only
        // its own start.
        if (at == null) v.performClick() else v.tapAt(at)
        awaitMain { shadowOf(main).peekNextStartedActivity() != null }
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun dashboardShowsTheTeacherAndTheServersCards() {
        assertEquals("王芳", (view(R.id.tv_user_name) as TextView).text.toString())
        assertEquals(listOf("语文", "数学", "班主任"), texts(view(R.id.ll_teacher_info)))
        assertEquals(listOf("考勤记录", "学生作业", "考试成绩", "家长留言", "直播"), (0..4).map { texts(func(it))[0] })
        assertEquals(View.VISIBLE, view(R.id.bl_banner).visibility)
        assertEquals(4, main.findViewById<BannerLayout>(R.id.bl_banner).banners.size) // two banners, looped
        assertEquals(View.VISIBLE, view(R.id.card_attendance).visibility)
        assertEquals("七年级1班", (view(R.id.tv_class_attendance) as TextView).text.toString())
        // toPair gives (label, count) pairs. The layout shows each count before its label, hence
        // the order of second, then first.
        val counts = home!!.attendances!![0].ccounts!![0].toPair()
        assertEquals(counts.flatMap { listOf(it.second.toString(), it.first) }, texts(view(R.id.ail_attendance)))
        assertEquals(home!!.tasks!![0].name, (view(R.id.tv_task_name) as TextView).text.toString())
        // The new-message slot shows the count of the entry typed message, followed by its label.
        val messages = home!!.counts!!.single { it.type == "message" }.count
        assertEquals(listOf(messages.toString(), "新留言"), texts(view(R.id.sl_new_message)))
    }

    @Test
    fun cardsAndFunctionsOpenTheirScreens() {
        // First child of the first row of the attendance layout, a count. Tapping it inside the
        // card opens that class's day.
        val firstCount = (view(R.id.ail_attendance) as ViewGroup).getChildAt(0).let { (it as ViewGroup).getChildAt(0) }
        val attendance = open(view(R.id.card_attendance), firstCount)
        assertEquals(ClassAttendanceActivity::class.java.name, attendance.component!!.className)
        assertEquals(home!!.attendances!![0].ccounts!![0].clazz.classId, attendance.getStringExtra("EXTRA_CLASS_ID"))
        val task = open(view(R.id.card_task))
        assertEquals(TaskDetailActivity::class.java.name, task.component!!.className)
        assertEquals(home!!.tasks!![0].taskId, task.getStringExtra("EXTRA_TASK_ID"))
        assertEquals(LeaveMessageListActivity::class.java.name, open(view(R.id.card_leave_message)).component!!.className)
        // The first four cells, in grid order. Cell 4, the live page, is tested on its own.
        assertEquals(listOf(AttendanceListActivity::class.java.name, TaskListActivity::class.java.name,
                PerformanceListActivity::class.java.name, LeaveMessageListActivity::class.java.name),
                (0..3).map { open(func(it)).component!!.className })
        val banner = open(main.findViewById<BannerLayout>(R.id.bl_banner).banners[0])
        assertEquals(WebViewActivity::class.java.name, banner.component!!.className)
        // The first banner opens a WebViewActivity; only the end of its URL is checked.
        assertTrue(banner.getStringExtra(WebViewActivity.EXTRA_URL).endsWith("/pages/banner/1"))
    }

    @Test
    fun taskCardSwitchesBetweenTheTeachersClasses() {
        // The task card starts on the first class. The switcher lists both classes, and picking
        // row 1 changes the card at once.
        assertEquals("1班", (view(R.id.tv_class_task) as TextView).text.toString())
        view(R.id.ll_class_name).performClick()
        awaitMain { (main.supportFragmentManager.findFragmentByTag("switcher") as SwitcherDialog?)?.root != null }
        val list = (main.supportFragmentManager.findFragmentByTag("switcher") as SwitcherDialog).root!!.findViewById<RecyclerView>(R.id.rv_list)
        assertEquals(listOf("1班", "2班"), (0..1).map { list.row(it).findViewById<TextView>(R.id.tv_switcher).text.toString() })
        list.row(1).performClick()
        assertEquals("2班", (view(R.id.tv_class_task) as TextView).text.toString())
        // coming back refreshes the cards and keeps the chosen class
        (view(R.id.tv_class_task) as TextView).text = ""
        // The text was blanked first, so seeing it filled again proves the resume reloaded the
        // card. Reading 2班 afterwards shows the chosen class was kept.
        controller.pause().resume()
        awaitMain { (view(R.id.tv_class_task) as TextView).text.isNotEmpty() }
        assertEquals("2班", (view(R.id.tv_class_task) as TextView).text.toString())
        val task = open(view(R.id.card_task))
        // The task card now opens the second task of the home answer, with class id c2.
        assertEquals(listOf(home!!.tasks!![1].taskId, "c2"), listOf(task.getStringExtra("EXTRA_TASK_ID"), task.getStringExtra("EXTRA_CLASS_ID")))
    }

    @Test
    fun liveOpensTheSchoolsLivePage() {
        // Cell 4 opens JWebActivity. Building that activity from the same intent checks its
        // toolbar title and that its WebView loaded exactly that URL.
        val live = open(func(4))
        assertEquals(JWebActivity::class.java.name, live.component!!.className)
        val url = live.getStringExtra(JWebActivity.EXTRA_URL)
        assertTrue(url.endsWith("/pages/live"))
        val page = Robolectric.buildActivity(JWebActivity::class.java, live).setup().get()
        assertEquals("直播", page.findViewById<TextView>(R.id.tv_toolbar_title).text.toString())
        assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.web_container)).lastLoadedUrl)
    }
}
