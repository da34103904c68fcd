/*
 * Drives the notice screens end to end under Robolectric: the notice tab of the main screen, the
 * list for one notice type, the notice detail, and publishing with the recipient picker and its
 * search. The rule logs a teacher in before every test. Activities started by a click are not
 * launched automatically; each test takes the intent recorded on the starting activity's shadow
 * and builds the next activity from it. The helpers openList, pick, tick and publishAndOpenOwn
 * chain these steps so that each test only states what it expects.
 */
package com.zalnevia.teachers.ui.notify

import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.teachers.R
import com.zalnevia.teachers.ServerRule
import com.zalnevia.teachers.ServerRule.Companion.awaitMain
import com.zalnevia.teachers.ServerRule.Companion.row
import com.zalnevia.teachers.app.TeachersApp
import com.zalnevia.teachers.model.NMember
import com.zalnevia.teachers.model.Notice
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi
import com.zalnevia.teachers.ui.dialog.NoticeDialog
import com.zalnevia.teachers.ui.main.MainActivity
import com.zalnevia.teachers.ui.web.NotifyDetailActivity
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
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

/** The notice screens, run as a user runs them against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TeachersApp::class)
class NoticesTest {

    /**
     * The annotation targets the getter, because JUnit only accepts rules exposed as public fields
     * or methods.
     */
    @get:Rule
    val server = ServerRule()

    @Before
    fun login() {
        server.loginAsTeacher()
    }

    /**
     * The view type comes from the call site, for example find<TextView>(id).
     */
    private fun <T : View> View.find(id: Int) = findViewById<T>(id)

    @Test
    fun overviewShowsLatestNoticePerTypeAndUnreadBadgeOnTab() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.tab_bottom)
        // Index 1 is the tab this test treats as the notice tab, and the badge belongs to that
        // tab's custom view.
        tabs.getTabAt(1)!!.select()
        val badge = tabs.getTabAt(1)!!.customView!!.find<TextView>(R.id.tv_msg_count)
        // The overview loads asynchronously, so the badge and rows are read only once the badge
        // has become visible.
        awaitMain { badge.visibility == View.VISIBLE }
        val list = main.findViewById<SwipeRecyclerView>(R.id.swipe_recycler_notify)
        val rows = (0..3).map { list.recyclerView.row(it) }
        // seed: one unread school notice and one unread teacher notice
        assertEquals("2", badge.text.toString())
        // Only rows 1 and 2 show their unread counts, which matches the badge total of 2.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE), rows.map { it.find<View>(R.id.tv_unread_count).visibility })
        assertEquals("学校通知", rows[1].find<TextView>(R.id.tv_notify_type).text.toString())
        assertEquals("下周一起期中考试，请各位老师做好监考准备。", rows[1].find<TextView>(R.id.tv_notify_content).text.toString())

        // Clicking a row only records the intent on the shadow, and nextStartedActivity removes it
        // from the queue.
        rows[1].performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(NotifyListActivity::class.java.name, started.component!!.className)
        // This uses the literal key while openList uses the constant
        // NotifyListActivity.EXTRA_NOTICE_TYPE, so the two must keep the same value.
        assertEquals("school", started.getStringExtra("EXTRA_NOTICE_TYPE"))
    }

    private fun openList(type: String): NotifyListActivity {
        val intent = Intent().putExtra(NotifyListActivity.EXTRA_NOTICE_TYPE, type)
        val activity = Robolectric.buildActivity(NotifyListActivity::class.java, intent).setup().get()
        // The helper waits for the first page so that callers can index adapter.data straight
        // away.
        awaitMain { activity.adapter.data.isNotEmpty() }
        return activity
    }

    private fun NotifyListActivity.list() = findViewById<SwipeRecyclerView>(R.id.swipe_recycler).recyclerView

    @Test
    fun typeListPagesAndMarksOpenedNoticeRead() {
        // 16 more own notices, one at a time so each has its own time: 17 in all, 15 a page
        repeat(16) { i ->
            var done = false
            // The JSON body targets class c1, and $i keeps each content distinct. Setting done
            // only inside then, and waiting for it, stops the next publish from starting early.
            KromiseCall(RetrofitClient.getApi(TeachersApi::class.java)
                    .noticePublish("""{"content":"通知$i","object":"c1","send":"push","mode":"class","mustReply":"no"}""")).then { done = true }
            awaitMain { done }
        }
        val own = openList("own")
        // Only 15 of the 17 notices arrive on the first page.
        assertEquals(15, own.adapter.data.size)
        // Asking for the row at itemCount, past the loaded rows, reaches the end of the list; the
        // next page should add the last 2 (15 + 2 = 17).
        own.list().row(own.adapter.itemCount)
        awaitMain { own.adapter.data.size == 17 }

        val school = openList("school")
        val row = school.list().row(0)
        // A visible v_read_badge marks the first school notice as unread.
        assertEquals(View.VISIBLE, row.find<View>(R.id.v_read_badge).visibility)
        // The click goes to the cv_notice card inside the row, not to the row itself.
        row.find<View>(R.id.cv_notice).performClick()
        val started = shadowOf(school).nextStartedActivity
        // The detail screen receives the notice's own url under NotifyDetailActivity.EXTRA_URL.
        assertEquals(school.adapter.data[0].notice.url, started.getStringExtra(NotifyDetailActivity.EXTRA_URL))
        // The read flag changes after the click, so the test waits for it before checking the
        // badge.
        awaitMain { school.adapter.data[0].isRead }
        // The row is fetched again because the old view may have been rebound; INVISIBLE, not
        // GONE, is the expected hidden state.
        assertEquals(View.INVISIBLE, school.list().row(0).find<View>(R.id.v_read_badge).visibility)
        // A newly built list also reports the notice as read, so the mark outlives the first
        // activity.
        assertTrue(openList("school").adapter.data[0].isRead)
    }

    @Test
    fun detailOfNoticeThatNeedsReplyShowsReplyButton() {
        val activity = openList("teacher")
        // This relies on the seeded teacher notices including one with mustReply "yes"; otherwise
        // indexOfFirst returns -1.
        val mustReply = activity.adapter.data.indexOfFirst { it.notice.mustReply == "yes" }
        val row = activity.list().row(mustReply)
        assertEquals(View.VISIBLE, row.find<View>(R.id.tv_reply_status).visibility)
        row.find<View>(R.id.cv_notice).performClick()

        // The detail activity is built from the intent that the row click recorded.
        val detail = Robolectric.buildActivity(NotifyDetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("教师通知", detail.findViewById<TextView>(R.id.tv_toolbar_title).text.toString())
        // The shadow WebView keeps the last loaded URL and the last evaluated script for the
        // checks below.
        val web = shadowOf(detail.findViewById<WebView>(R.id.web_content))
        assertEquals(activity.adapter.data[mustReply].notice.url, web.lastLoadedUrl)
        detail.findViewById<View>(R.id.tv_reply).performClick()
        // Tapping reply must run page script that carries APP_EVENT_NOTICE.
        assertTrue(web.lastEvaluatedJavascript.contains("APP_EVENT_NOTICE"))
    }

    /** Opens the recipient picker of [publish] for [typeView] and returns the started picker. */
    private fun pick(publish: NotifyPublishActivity, typeView: Int): SelectObjectActivity {
        // The picker dialog is added as a fragment tagged "object" and appears only after the
        // transaction runs, hence the two waits.
        publish.findViewById<View>(R.id.ll_notify_object).performClick()
        awaitMain { publish.supportFragmentManager.findFragmentByTag("object") != null }
        val dialog = publish.supportFragmentManager.findFragmentByTag("object") as android.support.v4.app.DialogFragment
        awaitMain { dialog.dialog?.findViewById<View>(typeView) != null }
        // Both waits have passed, so the dialog and its type view exist here.
        dialog.dialog.findViewById<View>(typeView).performClick()
        // The picker activity is built from the intent recorded on the publish activity.
        val select = Robolectric.buildActivity(SelectObjectActivity::class.java, shadowOf(publish).nextStartedActivity).setup().get()
        awaitMain { objects(select).data.size > 1 } // the select-all row and the members
        return select
    }

    /**
     * SelectObjectActivity reuses the tag "object" for its own member fragment. Each adapter entry
     * pairs a member (first) with its selection state (second.isSelect).
     */
    private fun objects(select: SelectObjectActivity) =
            (select.supportFragmentManager.findFragmentByTag("object") as NoticeObjectFragment).adapter

    private fun tick(select: SelectObjectActivity, position: Int) {
        // Position 0 is the select-all row, and members start at 1.
        select.findViewById<RecyclerView>(R.id.recycler_view).row(position).find<CheckBox>(R.id.check_is_select).performClick()
    }

    /** Types content, publishes, confirms the outcome dialog and returns the notice of the first row of the "own" list. */
    private fun publishAndOpenOwn(publish: NotifyPublishActivity, content: String): Notice {
        publish.findViewById<EditText>(R.id.et_notify_content).setText(content)
        // tv_title_menu is the publish action, and its outcome shows in a NoticeDialog tagged
        // "notice".
        publish.findViewById<View>(R.id.tv_title_menu).performClick()
        awaitMain { publish.supportFragmentManager.findFragmentByTag("notice") != null }
        val dialog = publish.supportFragmentManager.findFragmentByTag("notice") as NoticeDialog
        awaitMain { dialog.dialog?.findViewById<TextView>(R.id.tv_alert_msg) != null }
        assertEquals("发布成功", dialog.dialog.findViewById<TextView>(R.id.tv_alert_msg).text.toString())
        dialog.dialog.findViewById<View>(R.id.btn_confirm).performClick()
        // Confirming the dialog must finish the publish screen.
        assertTrue(publish.isFinishing)

        // The newest own notice is expected in the first row, so this returns the notice just
        // published.
        return openList("own").adapter.data[0].notice
    }

    @Test
    fun publishToChosenStudentsShowsInOwnList() {
        val publish = Robolectric.buildActivity(NotifyPublishActivity::class.java).setup().get()
        val select = pick(publish, R.id.tv_student)
        val members = objects(select).data
        // Ticking positions 1 and 2 chooses the first two members, skipping the select-all row.
        tick(select, 1)
        tick(select, 2)
        select.findViewById<View>(R.id.tv_title_menu).performClick()
        // Confirming the picker writes the chosen names, joined with "、", into tv_notify_object.
        assertEquals("${members[1].first.name}、${members[2].first.name}",
                publish.findViewById<TextView>(R.id.tv_notify_object).text.toString())
        // Teachers are listed with their numbers; backing out of their picker keeps the students and their type
        val teachers = pick(publish, R.id.tv_teacher)
        // Row 1 of the teacher picker shows the name and the number joined by "-".
        assertEquals("李明-T2024002", teachers.findViewById<RecyclerView>(R.id.recycler_view).row(1).find<TextView>(R.id.tv_student_info).text.toString())
        teachers.onBackPressed()
        val notice = publishAndOpenOwn(publish, "明天上午九点开家长会")
        // The mode must still be the student type even though the teacher picker was opened
        // afterwards.
        assertEquals(listOf("明天上午九点开家长会", NMember.TYPE_STUDENT), listOf(notice.content, notice.mode))
    }

    @Test
    fun publishToClassShowsInOwnList() {
        val publish = Robolectric.buildActivity(NotifyPublishActivity::class.java).setup().get()
        val select = pick(publish, R.id.tv_class)
        tick(select, 1)
        select.findViewById<View>(R.id.tv_title_menu).performClick()
        // A single ticked class shows just that class's name.
        assertEquals(objects(select).data[1].first.name, publish.findViewById<TextView>(R.id.tv_notify_object).text.toString())
        assertEquals("周五停课一天", publishAndOpenOwn(publish, "周五停课一天").content)
    }

    @Test
    fun selectAllChoosesEveryMember() {
        val publish = Robolectric.buildActivity(NotifyPublishActivity::class.java).setup().get()
        val select = pick(publish, R.id.tv_student)
        val rows = objects(select).data
        // Ticking row 0 must tick every member row down to the last one.
        tick(select, 0)
        assertTrue(select.findViewById<RecyclerView>(R.id.recycler_view).row(rows.size - 1).find<CheckBox>(R.id.check_is_select).isChecked)
        val fragment = select.supportFragmentManager.findFragmentByTag("object") as NoticeObjectFragment
        // The fragment's selection equals all members without the select-all row.
        assertEquals(rows.drop(1).map { it.first }, fragment.getSelectMembers())
        tick(select, 1) // unticking one member keeps the others
        select.findViewById<View>(R.id.tv_title_menu).performClick()
        // For example, with select-all plus three members, unticking row 1 leaves rows 2 and 3,
        // which are shown joined with "、".
        assertEquals(rows.drop(2).joinToString("、") { it.first.name }, publish.findViewById<TextView>(R.id.tv_notify_object).text.toString())
    }

    @Test
    fun searchFindsSavedMemberByPartOfNameAndByNumberAndTicksIt() {
        val publish = Robolectric.buildActivity(NotifyPublishActivity::class.java).setup().get()
        val select = pick(publish, R.id.tv_student)
        // Row 2 holds the member that the searches must find.
        val member = objects(select).data[2].first
        select.findViewById<View>(R.id.ll_search).performClick()
        val search = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(select).nextStartedActivity).setup().get()
        val result = search.findViewById<TextView>(R.id.tv_search_result)
        val input = search.findViewById<EditText>(R.id.et_search)
        val list = search.findViewById<RecyclerView>(R.id.recycler_result)
        @Suppress("UNCHECKED_CAST")
        val found = list.adapter as DefaultRecyclerAdapter<Pair<NMember, *>>

        // The last four digits of the number must match exactly one member; single() throws on
        // zero or several matches.
        input.setText(member.no!!.takeLast(4))
        assertEquals(member, found.data.single().first)
        // Dropping the first character of the name searches by part of the name, which may match
        // several members, hence any.
        input.setText(member.name.substring(1))
        assertTrue(found.data.any { it.first == member })
        // The result line repeats the size of the result list.
        assertEquals("查询到 ${found.data.size}条数据", result.text.toString())

        // The tick is made in the search results, not in the picker.
        list.row(found.data.indexOfFirst { it.first == member }).find<CheckBox>(R.id.check_is_select).performClick()
        search.findViewById<View>(R.id.tv_cancel).performClick()
        // After cancelling the search, the tick must reach the picker's row 2, so the test waits
        // for it.
        awaitMain { objects(select).data[2].second.isSelect }
        select.findViewById<View>(R.id.tv_title_menu).performClick()
        // Only that member ends up chosen.
        assertEquals(member.name, publish.findViewById<TextView>(R.id.tv_notify_object).text.toString())
    }
}
