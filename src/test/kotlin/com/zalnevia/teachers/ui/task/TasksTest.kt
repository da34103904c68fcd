/*
 * Drives the task list, task detail, student copy, correcting and task editor screens under
 * Robolectric by clicking their views, then checks the screens and the server's data through
 * TeachersApi. ServerRule supplies the server, and the login in @Before runs inside that rule.
 * Each test starts screens through open(), which records their controllers so close() can tear
 * them down. Helpers such as chooseMenu, pickGrid, pickDeadline and pickFromAlbum repeat a user's
 * steps in one dialog or picker. awaitMain polls the main looper until a condition holds, because
 * most screens load their data asynchronously.
 */
package com.zalnevia.teachers.ui.task

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManagerGlobal
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.teachers.R
import com.zalnevia.teachers.ServerRule
import com.zalnevia.teachers.ServerRule.Companion.awaitMain
import com.zalnevia.teachers.ServerRule.Companion.row
import com.zalnevia.teachers.app.TeachersApp
import com.zalnevia.teachers.model.STask
import com.zalnevia.teachers.network.TeachersApi
import com.zalnevia.teachers.ui.dialog.BaseCommonDialog
import com.zalnevia.teachers.ui.dialog.VoiceRecordDialog
import com.zalnevia.teachers.widget.LinearSpreadLayout
import com.zalnevia.teachers.widget.TaskDetailLayout
import com.zalnevia.widget.matisse.ui.MatisseActivity
import com.zalnevia.widget.refresh.SwipeRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The task screens and the task editor, run as a user runs them against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TeachersApp::class)
class TasksTest {

    @get:Rule
    val server = ServerRule()

    @Before
    fun login() {
        server.loginAsTeacher()
    }

    /**
     * Holds every controller built by open(), in start order, for close() to tear down.
     */
    private val screens = ArrayList<ActivityController<*>>()

    /** Starts [cls] as the system would; @After destroys it, so no screen stays on the EventBus for later tests. */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(cls, intent).also { screens.add(it) }.setup().get()

    /**
     * Tears screens down newest first, and skips any screen the test has already finished and
     * destroyed.
     */
    @After
    fun close() = screens.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }

    /**
     * Looked up again on each access rather than stored, so each call goes through RetrofitClient
     * after the login has run.
     */
    private val api get() = RetrofitClient.getApi(TeachersApi::class.java)

    /**
     * Text of the most recent custom toast, or null when no toast has been shown; later toasts
     * replace earlier ones, so this only sees the last message.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast_content)?.text?.toString()

    /**
     * True if any custom toast during the test showed this text, not only the latest one; the
     * delete test relies on this to prove that a toast never appeared.
     */
    private fun toasted(text: String) = ShadowToast.showedCustomToast(text, R.id.tv_toast_content)

    private fun <T : View> View.find(id: Int) = findViewById<T>(id)

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Reads the value text inside one of the editor's or detail's labelled info rows, for example
     * the subject row.
     */
    private fun info(a: Activity, id: Int) = a.findViewById<View>(id).find<TextView>(R.id.tv_task_info_value).text.toString()

    private fun menu(a: Activity) = a.findViewById<View>(R.id.tv_title_menu).performClick()

    /** The shown BaseCommonDialog with [tag], once its views are bound. */
    private fun AppCompatActivity.dialog(tag: String): BaseCommonDialog {
        // Dialogs are shown through the fragment manager and bound later, so this waits until the
        // fragment exists and its root view is set.
        awaitMain { (supportFragmentManager.findFragmentByTag(tag) as BaseCommonDialog?)?.root != null }
        return supportFragmentManager.findFragmentByTag(tag) as BaseCommonDialog
    }

    private fun detail(taskId: String, online: String): TaskDetailActivity {
        // The class id is always c1 here; online is passed as a string, "yes" or "no", in the same
        // form the list puts in its intent.
        val intent = Intent().putExtra("EXTRA_TASK_ID", taskId).putExtra("EXTRA_CLASS_ID", "c1").putExtra("EXTRA_IS_ONLINE", online)
        val activity = open(TaskDetailActivity::class.java, intent)
        // The name arrives from the server, so an empty title means the detail has not loaded yet.
        awaitMain { text(activity, R.id.tv_task_name).isNotEmpty() }
        return activity
    }

    /** Picks item [which] of a TaskDetailActivity's 更多 menu. */
    private fun chooseMenu(activity: TaskDetailActivity, which: String) {
        menu(activity)
        // The 更多 menu is shown as the dialog tagged "switcher", and its items sit in rv_list.
        val list = activity.dialog("switcher").root!!.find<RecyclerView>(R.id.rv_list)
        // Binds every row so that each one can be compared; first throws if no item has that
        // label, which fails the test.
        val row = (0 until list.adapter!!.itemCount).map { list.row(it) }.first { it.find<TextView>(R.id.tv_switcher).text == which }
        row.performClick()
    }

    /** Opens a GridSelectDialog from [field], ticks [position] and confirms. */
    private fun pickGrid(edit: TaskEditActivity, field: Int, tag: String, position: Int) {
        edit.findViewById<View>(field).performClick()
        val root = edit.dialog(tag).root!!
        // Ticks one grid row; the choice only takes effect once the dialog's confirm button is
        // pressed.
        root.find<RecyclerView>(R.id.rv_items).row(position).performClick()
        root.find<View>(R.id.tv_confirm).performClick()
    }

    /** Accepts the deadline picker's date, then the time it offers or [hour]:[minute]. */
    private fun pickDeadline(edit: TaskEditActivity, hour: Int? = null, minute: Int = 0) {
        edit.findViewById<View>(R.id.til_deadline).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the date opens the time picker on a later main-looper turn, so the looper is
        // idled before the next dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle()
        val time = ShadowDialog.getLatestDialog() as TimePickerDialog
        // Without an hour, the test keeps whatever time the picker offers.
        if (hour != null) time.updateTime(hour, minute)
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Chooses [paths] in the album picker as the user's picks. */
    private fun pickFromAlbum(edit: TaskEditActivity, paths: List<String>) {
        edit.findViewById<View>(R.id.tv_add_image).performClick()
        edit.dialog("photo").root!!.find<View>(R.id.ll_album).performClick()
        // The album picker is launched for a result, so the test answers it by hand rather than
        // running MatisseActivity.
        val started = shadowOf(edit).nextStartedActivityForResult
        assertEquals(MatisseActivity::class.java.name, started.intent.component!!.className)
        // Request code 100 marks an album pick; the camera in photosComeFromCameraOrAlbum uses
        // 10100.
        assertEquals(100, started.requestCode)
        shadowOf(edit).receiveResult(started.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, ArrayList(paths)))
    }

    /**
     * Writes 64 bytes (values 0 to 63) so that the path points to a real, non-empty file in the
     * app cache.
     */
    private fun file(name: String) = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(ByteArray(64) { it.toByte() }) }

    /**
     * Fetches one student's copy of a task through the student endpoint, and returns it with its
     * status, score and opinion.
     */
    private fun copy(id: String): STask = api.taskDetailForStudent(id).execute().body()!!.data

    @Test
    fun listPagesShowsCountsAndOpensTask() {
        // Each seeded task has a deadline two hours ahead (7200000 ms), which passes the editor's
        // one-hour rule, and names two classes.
        val json = { i: Int ->
            Gson().toJson(mapOf("name" to "练习$i", "subjectId" to "s1", "correct" to "score", "online" to "no",
                    "deadline" to System.currentTimeMillis() + 7200000, "clazzs" to listOf(mapOf("classId" to "c1"), mapOf("classId" to "c2")),
                    "contents" to listOf(mapOf("type" to "text", "content" to "第$i 题"))))
        }
        // "0000" is the success code that taskArrange returns.
        repeat(10) { assertEquals("0000", api.taskArrange(json(it)).execute().body()!!.code) }
        val list = open(TaskListActivity::class.java)
        val adapter = list.adapter
        // The first page holds 15 rows. Without the ten seeded tasks the list holds 6 rows, and
        // each seeded task adds one row per class, so 6 + 10 × 2 = 26 rows are expected once the
        // list is complete.
        awaitMain { adapter.data.size == 15 }
        val rows = list.findViewById<SwipeRecyclerView>(R.id.swipe_recycler).recyclerView
        // Asking for the row past the last item brings the end of the list into view, and that is
        // what loads the next page.
        rows.row(adapter.itemCount)
        awaitMain { adapter.data.size == 26 }

        // k1 is found by id because the seeded tasks change where it sits in the list.
        val k1 = adapter.data.indexOfFirst { it.taskId == "k1" }
        val row = rows.row(k1)
        assertEquals("1班", row.find<TextView>(R.id.tv_class_name).text.toString())
        val counts = row.find<LinearSpreadLayout>(R.id.lsl_submit_info)
        // The four submit counts on k1's row match the four status tabs that the detail screen
        // shows for k1.
        assertEquals(listOf("1", "2", "1", "1"), (0..3).map { counts.getChildAt(it).find<TextView>(R.id.tv_statistical_count).text.toString() })
        // k4 is opened as offline ("no") elsewhere in these tests, and its row hides the submit
        // counts.
        assertEquals(View.GONE, rows.row(adapter.data.indexOfFirst { it.taskId == "k4" }).find<View>(R.id.lsl_submit_info).visibility)
        adapter.notifyDataSetChanged() // a tap while the list refreshes has no position and opens nothing
        row.performClick()
        // row still holds the view from before the refresh, so this click must start nothing.
        assertNull(shadowOf(list).nextStartedActivity)
        rows.row(k1).performClick()
        val started = shadowOf(list).nextStartedActivity
        assertEquals(TaskDetailActivity::class.java.name, started.component!!.className)
        // The row passes its task id, its class id and its online flag as "yes".
        assertEquals(listOf("k1", "c1", "yes"), listOf("EXTRA_TASK_ID", "EXTRA_CLASS_ID", "EXTRA_IS_ONLINE").map { started.getStringExtra(it) })

        // The list's title menu opens the editor with no extras, which means a new task.
        menu(list)
        assertEquals(TaskEditActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    @Test
    fun detailShowsContentTabCountsAndMenuWithoutEditOnceHandedIn() {
        val activity = detail("k1", "yes")
        assertEquals("语文作业:背诵古诗两首", text(activity, R.id.tv_task_name))
        val content = activity.findViewById<TaskDetailLayout>(R.id.tdl_task)
        // The content starts folded to one child, and a tap on that child unfolds it to four.
        assertEquals(1, content.childCount)
        content.getChildAt(0).performClick()
        assertEquals(4, content.childCount)
        assertEquals("背诵《静夜思》和《春晓》，并录音提交。", (content.getChildAt(0) as TextView).text.toString())
        val tabs = activity.findViewById<TabLayout>(R.id.tv_indicators)
        // The tab labels join each status name with its count of copies.
        assertEquals(listOf("待提交1", "待批改2", "待订正1", "已完成1"), (0..3).map { (tabs.getTabAt(it)!!.customView as TextView).text.toString() })

        menu(activity)
        val list = activity.dialog("switcher").root!!.find<RecyclerView>(R.id.rv_list)
        // k1 already has copies handed in, so the menu offers only delete; the offline task in the
        // modifying test also offers 编辑作业.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("删除作业", list.row(0).find<TextView>(R.id.tv_switcher).text.toString())
    }

    @Test
    fun deleteRemovesTaskAndClosesDetail() {
        val activity = detail("k4", "no")
        chooseMenu(activity, "删除作业")
        activity.dialog("delete").root!!.find<View>(R.id.btn_confirm).performClick()
        // The detail finishes itself only after the server confirms the delete.
        awaitMain { activity.isFinishing }
        assertTrue(toasted("删除成功"))
        // The task is really gone: the server now answers that it does not exist.
        assertEquals("作业不存在", api.taskDetail("k4", "c1").execute().body()!!.msg)
        // The closing screen asks nothing more about the deleted task
        val end = System.currentTimeMillis() + 1500
        // Polls for up to 1.5 s, leaving time for any late request from the closing screen to
        // raise that toast.
        awaitMain { toasted("作业不存在") || System.currentTimeMillis() > end }
        assertFalse(toasted("作业不存在"))
    }

    @Test
    fun eachStatusTabListsItsCopiesAndOpensOne() {
        val activity = detail("k1", "yes")
        val pager = activity.findViewById<ViewPager>(R.id.vp_container)
        val pages = pager.adapter as TaskPagerAdapter
        // Switches to a page, waits for its fragment view and for a bound first row, and then
        // returns that row's text view with the given id.
        val first = { page: Int, id: Int ->
            pager.currentItem = page
            awaitMain { pages.getItem(page).root != null }
            val list = pages.getItem(page).root!!.find<SwipeRecyclerView>(R.id.swipe_recycler).recyclerView
            awaitMain { list.row(0).find<TextView>(id) != null } // the first copy, not the loading footer
            list.row(0).find<TextView>(id)
        }
        assertTrue(first(0, R.id.tv_student_info).text.startsWith("张伟-"))
        // Page 1 is a ModifyTaskFragment; its adapter holds the copies that are waiting to be
        // corrected.
        val modify = pages.getItem(1) as ModifyTaskFragment
        first(1, R.id.tv_user_info)
        // The set of names is compared because the order of the two copies is not fixed.
        assertEquals(setOf("李娜", "陈静"), modify.adapter.data.map { it.student.name }.toSet())
        assertTrue(first(2, R.id.tv_user_info).text.startsWith("王磊-"))
        // Page 0 labels a copy with tv_student_info, pages 1 and 2 use tv_user_info, and completed
        // copies show a score that ends in " 分".
        assertTrue(first(3, R.id.tv_score).text.endsWith(" 分"))

        pager.currentItem = 1
        // Clicks the first waiting copy, whose row was bound by the earlier call to first(1, ...).
        modify.root!!.find<SwipeRecyclerView>(R.id.swipe_recycler).recyclerView.row(0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(StudentTaskDetailActivity::class.java.name, started.component!!.className)
        // The copy is passed as STask JSON, so the next screen needs no request to show it.
        assertEquals("modify", Gson().fromJson(started.getStringExtra("EXTRA_TASK_DETAIL"), STask::class.java).status)
    }

    @Test
    fun studentCopyShowsItsStatusAndOpensCorrecting() {
        // k1-c1s2 is a first correction and k1-c1s3 is a revision; each flag drives the
        // visibility, label and extra checks below.
        for ((id, revise) in listOf("k1-c1s2" to false, "k1-c1s3" to true)) {
            val intent = Intent().putExtra("EXTRA_TASK_DETAIL", Gson().toJson(copy(id)))
            val activity = open(StudentTaskDetailActivity::class.java, intent)
            // An opinion block shows only for the revision, while the first correction shows its
            // own prompt instead.
            assertEquals(if (revise) View.VISIBLE else View.GONE, activity.findViewById<View>(R.id.ll_opinion).visibility)
            assertEquals(if (revise) View.GONE else View.VISIBLE, activity.findViewById<View>(R.id.tv_for_correcting).visibility)
            assertEquals(if (revise) "重新批改" else "批改", text(activity, R.id.tv_correcting))
            activity.findViewById<View>(R.id.tv_correcting).performClick()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(CorrectingTaskActivity::class.java.name, started.component!!.className)
            // The correcting mode "score" comes from the task, and the copy's own id becomes the
            // task id.
            assertEquals(listOf("score", id), listOf(started.getStringExtra("EXTRA_CORRECT"), started.getStringExtra("EXTRA_TASK_ID")))
            assertEquals(100, started.getIntExtra("EXTRA_MAX_SCORE", 0))
            assertEquals(revise, started.getBooleanExtra("EXTRA_REVISE", false))
        }
    }

    private fun correcting(id: String, correct: String): CorrectingTaskActivity {
        val intent = Intent().putExtra("EXTRA_CORRECT", correct).putExtra("EXTRA_TASK_ID", id).putExtra("EXTRA_MAX_SCORE", 100)
        return open(CorrectingTaskActivity::class.java, intent)
    }

    @Test
    fun scoreCorrectingChecksOpinionAndMaximumThenCompletesCopy() {
        val activity = correcting("k1-c1s2", "score")
        menu(activity)
        // Saving with an empty opinion only shows a toast; nothing is sent.
        assertEquals("请输入批改意见", toast())
        activity.findViewById<EditText>(R.id.et_opinion).setText("背得很熟")
        // The counter reads characters used out of the 500 allowed, so the 4 characters of 背得很熟
        // show "4 / 500".
        assertEquals("4 / 500", text(activity, R.id.tv_length))
        // 120 exceeds the maximum of 100, and 12345678901 is also past Int's 2147483647, yet both
        // must give the same toast.
        for (tooHigh in listOf("120", "12345678901")) {
            activity.findViewById<EditText>(R.id.et_task_score).setText(tooHigh)
            menu(activity)
            assertEquals("最高分数为 100", toast())
        }
        activity.findViewById<EditText>(R.id.et_task_score).setText("95")
        menu(activity)
        awaitMain { activity.isFinishing }
        assertTrue(toasted("批改完成"))
        // After saving, the server copy turns complete and stores both the score as a string and
        // the opinion.
        assertEquals(listOf("complete", "95", "背得很熟"), copy("k1-c1s2").let { listOf(it.status, it.score, it.opinion) })
    }

    @Test
    fun gradeCorrectingPicksLevelAndReviseSendsNoGrade() {
        val grade = correcting("k2-c1s2", "grade")
        assertEquals(View.VISIBLE, grade.findViewById<View>(R.id.fl_level).visibility)
        grade.findViewById<View>(R.id.fl_level).performClick()
        // The level picker is shown under an empty tag.
        val root = grade.dialog("").root!!
        // Row 1 of the level grid is "A".
        root.find<RecyclerView>(R.id.rv_items).row(1).performClick()
        root.find<View>(R.id.tv_confirm).performClick()
        assertEquals("A", text(grade, R.id.tv_level))
        grade.findViewById<EditText>(R.id.et_opinion).setText("认真")
        menu(grade)
        awaitMain { grade.isFinishing }
        // In grade mode the chosen level is stored as the copy's score.
        assertEquals("A", copy("k2-c1s2").score)

        val revise = correcting("k1-c1s5", "score")
        // Choosing revise hides the score field, so only the opinion is sent.
        revise.findViewById<View>(R.id.rb_revise).performClick()
        assertEquals(View.GONE, revise.findViewById<View>(R.id.fl_correcting).visibility)
        revise.findViewById<EditText>(R.id.et_opinion).setText("请订正第二首")
        menu(revise)
        awaitMain { revise.isFinishing }
        // A revision sets the status to "revise", and the server keeps a score of "0".
        assertEquals(listOf("revise", "0"), copy("k1-c1s5").let { listOf(it.status, it.score) })
    }

    @Test
    fun arrangedTaskWithTextImageAndVoiceShowsInListAndDetail() {
        val list = open(TaskListActivity::class.java)
        // The list starts with 6 rows; the test waits for them so the new task can later be
        // spotted as the first row.
        awaitMain { list.adapter.data.size == 6 }
        menu(list)
        val edit = open(TaskEditActivity::class.java, shadowOf(list).nextStartedActivity)
        edit.findViewById<EditText>(R.id.et_task_name).setText("朗读课文")
        // In the subject grid row 1 is 数学, and in the correcting grid row 0 is 分数, as the next
        // assertion shows.
        pickGrid(edit, R.id.til_subject, "subject", 1)
        pickGrid(edit, R.id.til_correcting_way, "correct_way", 0)
        pickDeadline(edit)
        assertEquals(listOf("数学", "分数"), listOf(info(edit, R.id.til_subject), info(edit, R.id.til_correcting_way)))
        assertTrue(info(edit, R.id.til_deadline).isNotEmpty())

        edit.findViewById<View>(R.id.til_class).performClick()
        val arrange = open(ArrangeObjectActivity::class.java, shadowOf(edit).nextStartedActivity)
        // Confirming with no class ticked only toasts and keeps the screen open.
        menu(arrange)
        assertEquals("请至少选择1个班级", toast())
        // Ticking row 1 chooses 1班, and that value then appears in the editor's class field.
        arrange.findViewById<RecyclerView>(R.id.recycler_view).row(1).find<CheckBox>(R.id.check_is_select).performClick()
        menu(arrange)
        assertTrue(arrange.isFinishing)
        assertEquals("1班", info(edit, R.id.til_class))

        edit.findViewById<EditText>(R.id.et_task_content).setText("朗读第三课")
        pickFromAlbum(edit, listOf(file("page.png").absolutePath))
        // Adds a 5-second clip directly through inflateVoice, which skips the recording dialog.
        edit.inflateVoice(VoiceRecord(file("read.amr").absolutePath, 5))
        menu(edit)
        awaitMain { edit.isFinishing }
        assertTrue(toasted("布置成功"))

        // The list refreshes itself after publishing, and the new task arrives as the first row.
        awaitMain { list.adapter.data.firstOrNull()?.name == "朗读课文" }
        list.findViewById<SwipeRecyclerView>(R.id.swipe_recycler).recyclerView.row(0).performClick()
        val detail = open(TaskDetailActivity::class.java, shadowOf(list).nextStartedActivity)
        // The detail title joins the subject to the name, so it reads 数学作业:朗读课文.
        awaitMain { text(detail, R.id.tv_task_name) == "数学作业:朗读课文" }
        // Five copies are waiting to be handed in for the new task.
        assertEquals("待提交5", (detail.findViewById<TabLayout>(R.id.tv_indicators).getTabAt(0)!!.customView as TextView).text.toString())
        val content = detail.findViewById<TaskDetailLayout>(R.id.tdl_task)
        content.getChildAt(0).performClick()
        assertEquals("朗读第三课", (content.getChildAt(0) as TextView).text.toString())
        assertEquals("5″", content.getChildAt(1).find<TextView>(R.id.tv_voice_length).text.toString())
        assertEquals(4, content.childCount)
    }

    @Test
    fun modifyingKeepsClassesLocksSubjectAndDropsRemovedContent() {
        // One text, six voices and ten images fill both the voice limit and the image limit that
        // editorLimitsImagesVoicesAndDeadline shows.
        val kept = listOf(mapOf("type" to "text", "content" to "预习第五章")) +
                (1..6).map { mapOf("type" to "voice", "content" to "seed-v$it.wav", "duration" to 3) } +
                (1..10).map { mapOf("type" to "image", "content" to "seed-p$it.png") }
        val json = Gson().toJson(mapOf("name" to "预习第五章", "subjectId" to "s2", "correct" to "score", "online" to "no",
                "deadline" to System.currentTimeMillis() + 7200000, "clazzs" to listOf(mapOf("classId" to "c1"), mapOf("classId" to "c2")), "contents" to kept))
        assertEquals("0000", api.taskArrange(json).execute().body()!!.code)
        // The new task is taken from the first entry of the task list.
        val taskId = api.taskList(hashMapOf()).execute().body()!!.data.tasks!![0].taskId
        val detail = detail(taskId, "no")
        // This offline task has no hand-ins, so its menu offers 编辑作业.
        chooseMenu(detail, "编辑作业")
        val started = shadowOf(detail).nextStartedActivity
        assertEquals(listOf(taskId, "c1"), listOf(started.getStringExtra("EXTRA_TASK_ID"), started.getStringExtra("EXTRA_CLASS_ID")))
        val edit = open(TaskEditActivity::class.java, started)
        // Subject s2 is shown as 数学 once the task has loaded into the editor.
        awaitMain { info(edit, R.id.til_subject) == "数学" }
        assertEquals("1班、2班", info(edit, R.id.til_class))
        assertEquals("预习第五章", text(edit, R.id.et_task_content))
        // The subject and the correcting way are locked while editing, so these clicks must open
        // neither grid dialog.
        edit.findViewById<View>(R.id.til_subject).performClick()
        edit.findViewById<View>(R.id.til_correcting_way).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(null, null), listOf("subject", "correct_way").map { edit.supportFragmentManager.findFragmentByTag(it) })

        // Kept images and voices count towards the limits; their x removes them
        edit.findViewById<View>(R.id.tv_add_image).performClick()
        // The kept images alone reach the limit of ten.
        assertEquals("图片数量已达上限", toast())
        edit.findViewById<View>(R.id.tv_record_voice).performClick()
        assertEquals("录音数量已达上限", toast())
        val images = edit.tclContent.findViewById<ViewGroup>(R.id.gl_image)
        val voices = edit.tclContent.findViewById<ViewGroup>(R.id.gl_voice)
        images.getChildAt(0).find<View>(R.id.iv_delete).performClick()
        voices.getChildAt(5).find<View>(R.id.fl_delete).performClick()
        // Deleting one of ten images and one of six voices leaves 9 and 5.
        assertEquals(listOf(9, 5), listOf(images.childCount, voices.childCount))

        edit.findViewById<EditText>(R.id.et_task_name).setText("预习第六章")
        edit.findViewById<EditText>(R.id.et_task_content).setText("预习第六章并做笔记")
        menu(edit)
        awaitMain { edit.isFinishing }
        assertTrue(toasted("修改成功"))
        awaitMain { text(detail, R.id.tv_task_name) == "数学作业:预习第六章" }
        val other = api.taskDetail(taskId, "c2").execute().body()!!.data
        assertEquals(listOf("预习第六章", 5, 9), listOf(other.name, other.contents.count { it.isVoice }, other.contents.count { it.isImage }))
        // The first image was removed, so p2 to p10 remain, served under /files/; cutting at the
        // port number drops the host part of each URL.
        assertEquals((2..10).map { "/files/seed-p$it.png" }, other.contents.filter { it.isImage }.map { it.content.substringAfter(ServerRule.PORT.toString()) })
    }

    @Test
    fun editorLimitsImagesVoicesAndDeadline() {
        val edit = open(TaskEditActivity::class.java)
        // Ten images in a single pick reach the limit.
        pickFromAlbum(edit, (0 until 10).map { file("p$it.png").absolutePath })
        assertEquals(10, edit.findViewById<ViewGroup>(R.id.fgl_images).childCount)
        edit.findViewById<View>(R.id.tv_add_image).performClick()
        assertEquals("图片数量已达上限", toast())
        // Six clips reach the voice limit, and the seventh request is refused.
        repeat(6) { edit.inflateVoice(VoiceRecord(file("v$it.amr").absolutePath, 1)) }
        edit.findViewById<View>(R.id.tv_record_voice).performClick()
        assertEquals("录音数量已达上限", toast())
        shadowOf(Looper.getMainLooper()).idle()
        // The refused request must not open the recording dialog.
        assertTrue(edit.supportFragmentManager.fragments.none { it is VoiceRecordDialog })

        // 00:00 on the offered date falls less than an hour after now, so the deadline is rejected
        // and the field stays empty.
        pickDeadline(edit, 0, 0)
        assertEquals("截止时间必须大于当前时间1小时", toast())
        assertEquals("", info(edit, R.id.til_deadline))
        assertNull(edit.deadline)
    }

    @Test
    fun voiceRecordDialogRecordsClipIntoEditor() {
        val edit = open(TaskEditActivity::class.java)
        edit.findViewById<View>(R.id.tv_record_voice).performClick()
        // The recording dialog is shown under an empty tag.
        val dialog = edit.dialog("") as VoiceRecordDialog
        val root = dialog.root!!
        root.find<View>(R.id.iv_record_state).performClick()
        // Status 1 is the recording state that the first tap enters.
        assertEquals(1, dialog.status)
        // Moving the looper clock 3 s ahead runs the dialog's ticks, and the label shows "0:03".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("0:03", root.find<TextView>(R.id.tv_record_state).text.toString())
        root.find<View>(R.id.iv_record_state).performClick()
        assertEquals(listOf(3), edit.voices.map { it.length })
        assertEquals("0:03", edit.fglVoices.getChildAt(0).find<TextView>(R.id.tv_voice_length).text.toString())
        // Stopping hands the clip to the editor and closes the dialog.
        assertFalse(dialog.dialog?.isShowing ?: false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // no tick runs on the closed dialog
        assertEquals("0:03", root.find<TextView>(R.id.tv_record_state).text.toString())

        // A clip that reaches the last ten seconds shows the countdown until it stops
        edit.findViewById<View>(R.id.tv_record_voice).performClick()
        val long = (edit.dialog("") as VoiceRecordDialog).root!!
        long.find<View>(R.id.iv_record_state).performClick()
        // Advances in 500 ms steps, up to 800 steps (400 s), until the label reads 5:52, that is,
        // 352 s.
        repeat(800) { if (long.find<TextView>(R.id.tv_record_state).text != "5:52") shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) }
        val countdown = { WindowManagerGlobal.getInstance().windowViews.mapNotNull { it.findViewById<TextView>(R.id.tv_countdown_second) } }
        // The countdown sits in a separate window, and it reads 8 at 352 s, which is 360 − 352.
        assertEquals(listOf("8"), countdown().map { it.text.toString() })
        long.find<View>(R.id.iv_record_state).performClick()
        // Stopping keeps the 352-second clip after the 3-second one and removes the countdown
        // window.
        assertEquals(listOf(3, 352), edit.voices.map { it.length })
        assertEquals(listOf<TextView>(), countdown())
    }

    @Test
    fun photosComeFromCameraOrAlbum() {
        val edit = open(TaskEditActivity::class.java)
        edit.findViewById<View>(R.id.tv_add_image).performClick()
        edit.dialog("photo").root!!.find<View>(R.id.ll_take_photo).performClick()
        val started = shadowOf(edit).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        assertEquals(10100, started.requestCode)
        // The test writes bytes into the file that the camera intent was given, then returns
        // RESULT_OK with no data; the editor takes the photo from its own fileUri.
        val photo = edit.fileUri!!.second.apply { writeBytes(ByteArray(64)) }
        shadowOf(edit).receiveResult(started.intent, Activity.RESULT_OK, null)
        pickFromAlbum(edit, listOf(file("a.png").absolutePath, file("b.png").absolutePath))
        // The camera photo comes first, followed by the album picks in the order they were chosen.
        assertEquals(listOf(photo.absolutePath, file("a.png").absolutePath, file("b.png").absolutePath), edit.images)
        assertEquals(3, edit.findViewById<ViewGroup>(R.id.fgl_images).childCount)
    }
}
