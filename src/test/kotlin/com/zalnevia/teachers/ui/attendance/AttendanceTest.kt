/*
 * Runs the attendance screens under Robolectric against ServerRule's server, with the teacher
 * logged in before each test. Activities are built with Robolectric, and awaitMain polls a
 * condition until their network answers have been shown. The helpers read what the screens show,
 * such as label-and-count pairs found by walking the view tree. The tests go from the history list
 * into a class's day, and from a class's day to a student and to recording an absence. The last
 * test checks that the still-open class day follows the saved absence.
 */
package com.zalnevia.teachers.ui.attendance

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalnevia.teachers.R
import com.zalnevia.teachers.ServerRule
import com.zalnevia.teachers.ServerRule.Companion.awaitMain
import com.zalnevia.teachers.ServerRule.Companion.row
import com.zalnevia.teachers.ServerRule.Companion.tapAt
import com.zalnevia.teachers.app.TeachersApp
import com.zalnevia.teachers.ui.dialog.GridSelectDialog
import com.zalnevia.teachers.ui.dialog.SingleChoiceDialog
import com.zalnevia.teachers.ui.web.WebViewActivity
import com.zalnevia.teachers.widget.StatisticalLayout
import com.zalnevia.widget.refresh.SwipeRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.ZoneId

/**
 * Attendance history, a class's day, a student's day and recording an absence. The seed's
 * class c1 (directed by the teacher) on the day before today has the counts of [DAY1].
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TeachersApp::class)
class AttendanceTest {

    @get:Rule
    val server = ServerRule()

    @Before
    fun login() {
        server.loginAsTeacher()
    }

    /**
     * Start of the local day n days back, in epoch milliseconds, the form the screens take dates
     * in. daysAgo(0) is today's midnight and daysAgo(1) is yesterday's.
     */
    private fun daysAgo(n: Long) = LocalDate.now().minusDays(n).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /**
     * Items the adapter holds minus the footers SwipeRecyclerView adds. A list of two students
     * with a loading footer counts 2.
     */
    private fun dataCount(list: SwipeRecyclerView) = list.recyclerView.adapter!!.itemCount - list.footersCount

    /** The eight counts an AttendanceInfoLayout shows, as "label count". */
    private fun counts(v: View): List<String> = when (v) {
        is StatisticalLayout -> listOf(v.findViewById<TextView>(R.id.tv_statistical_item).text.toString() + " " +
                v.findViewById<TextView>(R.id.tv_statistical_count).text)
        is ViewGroup -> (0 until v.childCount).flatMap { counts(v.getChildAt(it)) }
        else -> listOf()
    }

    /**
     * Text of the latest toast's custom content view. It throws if no toast has been shown, so
     * call it only after an action that toasts.
     */
    private fun toast() = ShadowToast.getLatestToast().view.findViewById<TextView>(R.id.tv_toast_content).text.toString()

    /**
     * Opens the day for class c1, with the day passed as a decimal string of epoch milliseconds;
     * the default is yesterday.
     */
    private fun classDay(day: Long = daysAgo(1)): ClassAttendanceActivity {
        val intent = Intent().putExtra(ClassAttendanceActivity.EXTRA_CLASS_ID, "c1").putExtra(ClassAttendanceActivity.EXTRA_DATA, "$day")
        return Robolectric.buildActivity(ClassAttendanceActivity::class.java, intent).setup().get()
    }

    @Test
    fun historyPagesBackThroughTheClassDaysAndOpensOne() {
        // The history first holds seven days. Reaching the row at itemCount, the footer's
        // position, loads the next page: the list grows to 20 days, the last being 19 days back.
        val activity = Robolectric.buildActivity(AttendanceListActivity::class.java).setup().get()
        val adapter = activity.adapter
        awaitMain { adapter.data.size == 7 }
        val list = activity.findViewById<SwipeRecyclerView>(R.id.swipe_recycler)
        assertTrue(counts(list.recyclerView.row(0)).contains("正常 " + adapter.data[0].first.normal))
        list.recyclerView.row(adapter.itemCount)
        awaitMain { adapter.data.size == 20 }
        assertEquals(daysAgo(19), adapter.data.last().second)
        list.recyclerView.row(adapter.itemCount)
        // A third request comes back empty, so the list switches to ON_EMPTY and keeps its 20
        // days.
        awaitMain { list.loadSate == SwipeRecyclerView.ON_EMPTY }
        assertEquals(20, adapter.data.size)

        // Row 1 is yesterday. A tap on a count inside its attendance layout opens that class's
        // day, with the class id and the day's milliseconds as string extras.
        val day1 = list.recyclerView.row(1)
        day1.tapAt((day1.findViewById<ViewGroup>(R.id.ail_attendance).getChildAt(0) as ViewGroup).getChildAt(0)) // a tap on a count
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ClassAttendanceActivity::class.java.name, started.component!!.className)
        assertEquals("c1", started.getStringExtra("EXTRA_CLASS_ID"))
        assertEquals("${daysAgo(1)}", started.getStringExtra("EXTRA_DATA"))
    }

    @Test
    fun classDayShowsCountsStudentsOfACategoryAndFollowsDateAndClass() {
        val activity = classDay()
        val ail = activity.findViewById<View>(R.id.ail_attendance)
        awaitMain { counts(ail) == DAY1 }
        assertEquals("1班", activity.findViewById<TextView>(R.id.tv_class_name).text.toString())

        val list = activity.findViewById<SwipeRecyclerView>(R.id.swipe_recycler)
        ((ail as ViewGroup).getChildAt(1) as ViewGroup).getChildAt(3).performClick() // 未打卡
        // Clicking the fourth count of the second row filters the students to that category. DAY1
        // has 2 there, so two rows show.
        awaitMain { dataCount(list) == 2 }
        val first = list.recyclerView.row(0)
        assertEquals(2, (first.findViewById<ViewGroup>(R.id.sal_attendance_info)).childCount) // name + one period
        // Tapping the student's info area opens that student's day, carrying the id c1s1.
        first.findViewById<View>(R.id.fl_user_info).performClick()
        assertEquals("c1s1", shadowOf(activity).nextStartedActivity.getStringExtra("EXTRA_STUDENT_ID"))

        activity.findViewById<View>(R.id.ll_attendance_date).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val day2 = LocalDate.now().minusDays(2)
        // DatePickerDialog months start at 0 and java.time months at 1, hence the minus one.
        // Accepting the new date reloads both the counts and the list for two days back.
        picker.updateDate(day2.year, day2.monthValue - 1, day2.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitMain { counts(ail).contains("未打卡 1") && dataCount(list) == 1 }
        assertTrue(counts(ail).contains("正常 12"))

        // The class picker lists only the one class the teacher directs, with its row marked as
        // selected. Choosing it closes the dialog.
        activity.findViewById<View>(R.id.ll_class).performClick()
        awaitMain { activity.supportFragmentManager.fragments.any { it is SingleChoiceDialog } }
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<SingleChoiceDialog>().single()
        val classes = dialog.dialog.findViewById<RecyclerView>(R.id.rv_choice_item)
        assertEquals(1, classes.adapter!!.itemCount) // only the class the teacher directs
        val row = classes.row(0)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.iv_selected_icon).visibility)
        row.performClick()
        awaitMain { activity.supportFragmentManager.fragments.none { it is SingleChoiceDialog } }
    }

    @Test
    fun studentDayFiltersByCategoryAndShowsTrackBanner() {
        // Opens c1s1's detail for yesterday. The seed gives four records, the track banner
        // clNotice shows, and so does the abnormal hint on the first row.
        val intent = Intent().putExtra(StudentAttendanceDetailActivity.EXTRA_STUDENT_ID, "c1s1")
                .putExtra(StudentAttendanceDetailActivity.EXTRA_DATE, "${daysAgo(1)}")
                .putExtra(StudentAttendanceDetailActivity.EXTRA_STUDENT_NAME, "张伟 - 2024101")
        val activity = Robolectric.buildActivity(StudentAttendanceDetailActivity::class.java, intent).setup().get()
        awaitMain { activity.adapter.data.size == 4 }
        assertEquals(View.VISIBLE, activity.clNotice.visibility)
        val list = activity.findViewById<SwipeRecyclerView>(R.id.swipe_recycler).recyclerView
        assertEquals(View.VISIBLE, list.row(0).findViewById<View>(R.id.tv_attendance_abnormal_hint).visibility)

        activity.findViewById<View>(R.id.ll_attendance_type).performClick()
        awaitMain { activity.supportFragmentManager.fragments.any { it is GridSelectDialog } }
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<GridSelectDialog>().single()
        // Picking the third item in the category grid narrows the list to its one record. The
        // chosen label appears both in tvCondition and on that row.
        dialog.dialog.findViewById<RecyclerView>(R.id.rv_items).row(2).performClick() // 早退
        awaitMain { activity.adapter.data.size == 1 }
        assertEquals("早退", activity.tvCondition.text.toString())
        assertEquals("早退", list.row(0).findViewById<TextView>(R.id.tv_attendance_abnormal).text.toString())

        // The banner opens a web page whose title extra is 离校追踪.
        activity.clNotice.performClick()
        assertEquals("离校追踪", shadowOf(activity).nextStartedActivity.getStringExtra(WebViewActivity.EXTRA_TITLE))
    }

    @Test
    fun absenceRecordedChangesTheClassCounts() {
        val classDay = classDay()
        val ail = classDay.findViewById<View>(R.id.ail_attendance)
        awaitMain { counts(ail) == DAY1 }
        ((ail as ViewGroup).getChildAt(1) as ViewGroup).getChildAt(3).performClick() // 未打卡
        val list = classDay.findViewById<SwipeRecyclerView>(R.id.swipe_recycler)
        awaitMain { dataCount(list) == 2 }
        // Child 1 of the info layout is the first period, since child 0 is the name. Its click
        // opens AbsenceSettingActivity with that record's attendance id.
        list.recyclerView.row(0).findViewById<ViewGroup>(R.id.sal_attendance_info).getChildAt(1).performClick()
        val started = shadowOf(classDay).nextStartedActivity
        assertEquals("att-c1s1-1-0", started.getStringExtra(AbsenceSettingActivity.EXTRA_ATTENDANCE_ID))
        // The time picker spans the whole attendance day, whatever the time of day the date carries
        val stamped = Intent(started).putExtra(AbsenceSettingActivity.EXTRA_DATA, "${daysAgo(1) + 37_800_000}") // 10:30
        // This throwaway activity is built from the stamped intent only to read its date picker's
        // bounds.
        Robolectric.buildActivity(AbsenceSettingActivity::class.java, stamped).setup().get().findViewById<View>(R.id.tv_start_time).performClick()
        val range = (ShadowDialog.getLatestDialog() as DatePickerDialog).datePicker
        assertEquals(listOf(daysAgo(1), daysAgo(0) - 1000), listOf(range.minDate, range.maxDate))
        // The activity that is edited and saved is built from the unstamped intent.
        val absence = Robolectric.buildActivity(AbsenceSettingActivity::class.java, started).setup().get()

        val save = absence.findViewById<View>(R.id.tv_title_menu)
        // A save with no reason yet is refused by toast. Setting the end to 00:00 is refused as
        // earlier than the start.
        save.performClick()
        assertEquals("请选择缺勤原因", toast())
        pickTime(absence, R.id.tv_end_time, 0, 0)
        assertEquals("结束时间不得小于开始时间", toast())
        // An end of 10:00 and then a start of 8:30 make a 90-minute span, which the duration field
        // shows as 0 天 2 小时.
        pickTime(absence, R.id.tv_end_time, 10, 0)
        pickTime(absence, R.id.tv_start_time, 8, 30)
        assertEquals("0 天 2 小时", absence.findViewById<TextView>(R.id.tv_absence_duration).text.toString())

        absence.findViewById<View>(R.id.fl_absence_reason).performClick()
        awaitMain { absence.supportFragmentManager.fragments.any { it is GridSelectDialog } }
        val reasons = absence.supportFragmentManager.fragments.filterIsInstance<GridSelectDialog>().single().dialog
        val items = reasons.findViewById<RecyclerView>(R.id.rv_items)
        val first = items.row(0)
        items.row(1).performClick()
        first.performClick() // tapped again before the list is laid out anew: no position, so dropped
        // row(0) fetches the view now bound at position 0, so this tap counts and selects 病假. The
        // confirm button then copies the choice into the reason field.
        items.row(0).performClick() // 病假
        reasons.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("病假", absence.findViewById<TextView>(R.id.tv_absence_reason).text.toString())
        // With times and reason set, the save finishes the activity with a success toast. The
        // class day, still open, reloads: 未打卡 drops from 2 to 1 and 病假 rises from 0 to 1.
        save.performClick()
        awaitMain { absence.isFinishing }
        assertEquals("保存成功", toast())
        awaitMain { counts(ail).contains("未打卡 1") && dataCount(list) == 1 }
        assertTrue(counts(ail).contains("病假 1"))
    }

    /**
     * Sets a time field through its two dialogs. It accepts the date picker as shown and idles the
     * main looper so the time picker opens. It then sets the hour and minute, accepts, and idles
     * again so the field updates before the caller reads it.
     */
    private fun pickTime(activity: AbsenceSettingActivity, field: Int, hour: Int, minute: Int) {
        activity.findViewById<View>(field).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val time = ShadowDialog.getLatestDialog() as TimePickerDialog
        time.updateTime(hour, minute)
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        /**
         * Yesterday's eight counts for c1, in the order counts() reads them: the first row of
         * four, then the second. The fourth of the second row is the category the tests click.
         */
        val DAY1 = listOf("正常 14", "迟到 1", "早退 1", "病假 0", "事假 1", "旷课 1", "其他 0", "未打卡 2")
    }
}
