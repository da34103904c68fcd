/*
 * Covers the settings screens under Robolectric: clearing the disk cache, push switches that are
 * sent to the server and kept, changing the bound phone with verification codes, and the update
 * check from settings and from the main screen. The custom toast is read through its
 * tv_toast_content view, and dialog fragments are found by tag through their window's decor view.
 * A teacher is logged in before each test.
 */
package com.zalnevia.teachers.ui.setting

import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.support.design.widget.TabLayout
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.teachers.R
import com.zalnevia.teachers.ServerRule
import com.zalnevia.teachers.ServerRule.Companion.awaitMain
import com.zalnevia.teachers.app.TeachersApp
import com.zalnevia.teachers.app.data.Disker
import com.zalnevia.teachers.network.manager.UserManager
import com.zalnevia.teachers.ui.main.MainActivity
import com.zalnevia.widget.SlideSwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Cache, push switches, bound phone and the update check (log out: MainTest). */
@RunWith(RobolectricTestRunner::class)
@Config(application = TeachersApp::class)
class SettingTest {

    @get:Rule
    val server = ServerRule()

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun login() {
        server.loginAsTeacher()
    }

    /**
     * The toast uses a custom view, so its text is read from tv_toast_content; the result is null
     * when no toast has been shown.
     */
    private fun xtoast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast_content)?.text?.toString()

    private fun settings() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    /**
     * Returns null until the fragment is added and its dialog window exists.
     */
    private fun AppCompatActivity.dialog(tag: String): View? =
            (supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog?.window?.decorView

    /** An older install than the server's current version. */
    private fun installOldVersion() {
        // Robolectric's package info is changed in place, so the app's later version reads see 0.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 0
    }

    @Test
    fun cacheSizeIsShownAndReadsZeroAfterClearing() {
        // A 300 KiB file under cacheDir/http makes the cache size non-zero.
        File(app.cacheDir, "http/big").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(300 * 1024))
        // The expected label is computed the same way as the screen does, in whole KiB; 307200
        // bytes alone gives "300K".
        val shown = "${Disker().size / 1024}K"
        val row = settings().findViewById<View>(R.id.lml_clear_cache)
        val size = row.findViewById<TextView>(R.id.tv_land_menu_sub_title)
        assertEquals(shown, size.text.toString())
        row.performClick()
        // Clearing happens within the click, since no wait comes before these checks.
        assertEquals("0K", size.text.toString())
        assertEquals(0L, Disker().size)
        assertEquals("清除成功", xtoast())
    }

    @Test
    fun switchTurnedOffIsSentAndKept() {
        val a = Robolectric.buildActivity(NotifySettingActivity::class.java).setup().get()
        val message = a.findViewById<SlideSwitch>(R.id.ss_leave_message)
        assertTrue(message.isOn)
        message.performClick()
        // The stored login user is expected to contain "message":"no" once the change has gone
        // through.
        awaitMain { SPHelper.getString("login_user").contains("\"message\":\"no\"") }
        // Dropping the in-memory user makes the fresh login show the server's copy, which proves
        // the value was sent.
        UserManager.user = null
        assertEquals("no", server.loginAsTeacher().set.message)
        assertFalse(message.isOn)
    }

    @Test
    fun refusedSwitchRollsBackWithTheServersMessage() {
        val a = Robolectric.buildActivity(NotifySettingActivity::class.java).setup().get()
        val task = a.findViewById<SlideSwitch>(R.id.ss_home_work)
        // An invalid token makes the server refuse the change.
        RetrofitClient.token = "expired"
        task.performClick()
        // The switch turns off at once; the wait then expects it to flip back when the refusal
        // arrives, with the stored setting still "yes".
        assertFalse(task.isOn)
        awaitMain { task.isOn }
        assertEquals("yes", UserManager.user!!.set.task)
        assertEquals("Token校验失败", xtoast())
    }

    @Test
    fun boundPhoneChangesInTwoStepsWithCodes() {
        val a = Robolectric.buildActivity(BindPhoneActivity::class.java).setup().get()
        val phone = a.findViewById<EditText>(R.id.et_phone)
        val code = a.findViewById<EditText>(R.id.et_code)
        val getCode = a.findViewById<Button>(R.id.btn_get_code)
        val next = a.findViewById<Button>(R.id.btn_next_step)
        phone.setText(ServerRule.TEL.dropLast(1))
        // One digit short keeps the get-code button disabled.
        assertFalse(getCode.isEnabled)
        phone.setText(ServerRule.TEL)
        getCode.performClick()
        getCode.performClick() // while the first request is out: nothing more is sent
        val settled = System.currentTimeMillis() + 500
        // The extra 500 ms gives a duplicate request time to show a second toast; the count of 1
        // proves the second click sent nothing.
        awaitMain { xtoast() == "发送成功" && System.currentTimeMillis() > settled }
        assertEquals(1, ShadowToast.shownToastCount())
        // Advancing the clock by one second must show "59s", and clicks during the countdown leave
        // it unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("59s", getCode.text.toString())
        getCode.performClick()
        assertEquals("59s", getCode.text.toString())
        code.setText("123")
        // A three-digit code keeps the next button disabled.
        assertFalse(next.isEnabled)
        code.setText(server.lastCaptcha(ServerRule.TEL))
        next.performClick()
        // The second step is shown by the button reading "确定" and an emptied phone field.
        awaitMain { next.text.toString() == "确定" }
        assertEquals("", phone.text.toString())

        val newTel = "13911112222"
        phone.setText(newTel)
        getCode.performClick()
        // The code for the new number exists only once the server has sent it.
        awaitMain { server.lastCaptcha(newTel) != null }
        code.setText(server.lastCaptcha(newTel))
        next.performClick()
        // Binding the new phone ends by finishing the screen and showing the success toast.
        awaitMain { a.isFinishing }
        assertEquals("绑定新手机成功", xtoast())
    }

    @Test
    fun manualCheckSaysLatestOrOffersTheUpdate() {
        val a = settings()
        val update = a.findViewById<View>(R.id.lml_update)
        update.performClick()
        // With the real version installed, the manual check only shows a toast.
        awaitMain { xtoast() == "已经是最新版本" }

        installOldVersion()
        update.performClick()
        awaitMain { a.dialog("update") != null }
        val dialog = a.dialog("update")!!
        assertEquals("首个版本。", dialog.findViewById<TextView>(R.id.tv_update_content).text.toString())
        // The update dialog offers a close icon and stores has_new_version.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.iv_close).visibility)
        assertTrue(SPHelper.getBoolean("has_new_version"))
        dialog.findViewById<View>(R.id.btn_download).performClick()
        // The download button sends ACTION_VIEW through the application, so the intent is recorded
        // on the application's shadow.
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("http://127.0.0.1:18080/pages/download", browser.dataString)
    }

    @Test
    fun mainChecksForTheUpdateOnStartAndMineMarksIt() {
        installOldVersion()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The main screen runs the update check on start, without any click.
        awaitMain { main.dialog("update") != null }
        assertEquals("首个版本。", main.dialog("update")!!.findViewById<TextView>(R.id.tv_update_content).text.toString())
        main.findViewById<TabLayout>(R.id.tab_bottom).getTabAt(2)!!.select()
        // Idling the main looper lets the tab switch bind fragment 2 before its badge is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, main.fragments[2].view!!.findViewById<View>(R.id.v_message_badge).visibility)
    }
}
