/*
 * Tests the message list and a message's replies against ServerRule's server with a teacher logged
 * in. The list test opens an unread message and then cycles the list through stop and restart,
 * checking that the reload clears the unread badge. The reply test sends a reply and waits for it
 * to appear as a new row.
 */
package com.zalnevia.teachers.ui.message

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalnevia.teachers.R
import com.zalnevia.teachers.ServerRule
import com.zalnevia.teachers.ServerRule.Companion.awaitMain
import com.zalnevia.teachers.ServerRule.Companion.row
import com.zalnevia.teachers.app.TeachersApp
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

/** The parents' messages and a message's replies, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TeachersApp::class)
class MessagesTest {

    @get:Rule
    val server = ServerRule()

    @Before
    fun login() {
        server.loginAsTeacher()
    }

    /**
     * Text of the child view id, or null when there is no such view, which lets a wait poll a row
     * before it is bound.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    @Test
    fun listShowsMessagesNewestFirstAndReloadsAfterReadingOne() {
        val controller = Robolectric.buildActivity(LeaveMessageListActivity::class.java).setup()
        val activity = controller.get()
        awaitMain { activity.adapter.data.isNotEmpty() }
        // The seed's messages come back as m1, m2, m3; m2, at row 1, is the unread one.
        assertEquals(listOf("m1", "m2", "m3"), activity.adapter.data.map { it.msgId })
        val list = activity.findViewById<SwipeRecyclerView>(R.id.swipe_recycler).recyclerView
        val unread = list.row(1)
        assertEquals("数学作业第三题孩子不会做。", unread.text(R.id.tv_message_content))
        assertEquals(View.VISIBLE, unread.findViewById<View>(R.id.v_unread_badge).visibility)

        unread.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("m2", started.getStringExtra(LeaveMessageDetailActivity.EXTRA_MSG_ID))
        val detail = Robolectric.buildActivity(LeaveMessageDetailActivity::class.java, started).setup().get()
        awaitMain { detail.findViewById<TextView>(R.id.tv_message_from).text.isNotEmpty() }
        detail.finish()
        // Stopping and restarting the list makes it reload, after which m2's badge goes INVISIBLE
        // because its detail has been opened.
        controller.pause().stop().restart().start().resume()
        awaitMain { list.row(1).findViewById<View>(R.id.v_unread_badge).visibility == View.INVISIBLE }
    }

    @Test
    fun replySentShowsInTheDetail() {
        val intent = Intent().putExtra(LeaveMessageDetailActivity.EXTRA_MSG_ID, "m1")
        val detail = Robolectric.buildActivity(LeaveMessageDetailActivity::class.java, intent).setup().get()
        val replies = detail.findViewById<SwipeRecyclerView>(R.id.swipe_recycler_view).recyclerView
        // Waits until the first reply row is bound. Row 0 is the teacher's own reply, shown as 我,
        // and row 1 is the other side's.
        awaitMain { replies.row(0).text(R.id.tv_reply_content) != null }
        assertTrue(detail.findViewById<TextView>(R.id.tv_message_content).text.startsWith("@王芳 老师您好"))
        assertEquals("我", replies.row(0).text(R.id.tv_reply_from))
        assertEquals("谢谢老师！", replies.row(1).text(R.id.tv_reply_content))

        val send = detail.findViewById<View>(R.id.tv_send)
        val input = detail.findViewById<EditText>(R.id.et_reply_content)
        // Send stays INVISIBLE while the input is empty and shows once it has text. After sending,
        // the input is cleared and the button is hidden again.
        assertEquals(View.INVISIBLE, send.visibility)
        input.setText("明天见")
        assertEquals(View.VISIBLE, send.visibility)
        send.performClick()
        // The sent reply arrives as row 2, after the two seeded ones, and is shown as 我.
        awaitMain { replies.row(2).text(R.id.tv_reply_content) == "明天见" }
        assertEquals("我", replies.row(2).text(R.id.tv_reply_from))
        assertEquals("", input.text.toString())
        assertEquals(View.INVISIBLE, send.visibility)
    }
}
