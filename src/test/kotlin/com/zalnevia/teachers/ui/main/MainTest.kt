/*
 * Tests MainActivity's start-up and session flow against ServerRule's server. Each test logs in
 * and starts MainActivity, then calls settle before asserting anything. settle waits for the home
 * badge, sleeps half a second and drains the main looper, so the other start-up answers that lead
 * to dialogs have been handled. Session state is read back both from UserManager.user and from
 * SPHelper's login_user entry.
 */
package com.zalnevia.teachers.ui.main

import android.os.Looper
import android.support.design.widget.TabLayout
import android.view.View
import android.widget.TextView
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.teachers.R
import com.zalnevia.teachers.ServerRule
import com.zalnevia.teachers.ServerRule.Companion.awaitMain
import com.zalnevia.teachers.app.TeachersApp
import com.zalnevia.teachers.model.HomeData
import com.zalnevia.teachers.model.User
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi
import com.zalnevia.teachers.network.manager.UserManager
import com.zalnevia.teachers.ui.dialog.AlertDialog
import com.zalnevia.teachers.ui.dialog.NotificationSettingDialog
import com.zalnevia.teachers.ui.dialog.SignDialog
import com.zalnevia.teachers.ui.home.HomeFragment
import com.zalnevia.teachers.ui.mine.MineFragment
import com.zalnevia.teachers.ui.notify.NotifyFragment
import com.zalnevia.teachers.ui.setting.NotifySettingActivity
import com.zalnevia.teachers.ui.setting.SettingActivity
import com.zalnevia.teachers.ui.splash.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Main's tabs and badges, the daily sign-in, the notification prompt, logout and forced re-login. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TeachersApp::class)
class MainTest {

    @get:Rule
    val server = ServerRule()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Count TextView in the custom view of the bottom tab at index tab.
     */
    private fun badge(main: MainActivity, tab: Int) =
            main.findViewById<TabLayout>(R.id.tab_bottom).getTabAt(tab)!!.customView!!.findViewById<TextView>(R.id.tv_msg_count)

    /** Waits until the home tab has its answer (its badge shows), then for the rest of the start-up calls. */
    private fun settle(main: MainActivity) {
        awaitMain { badge(main, 0).visibility == View.VISIBLE }
        // The fixed sleep gives the remaining background calls time to answer. idle then runs the
        // callbacks they posted to the main looper.
        Thread.sleep(500)
        idle()
    }

    @Test
    fun threeTabsShowTheirScreensAndTheHomeBadgeSumsTheServersCounts() {
        server.loginAsTeacher()
        val main = start()
        val tabs = main.findViewById<TabLayout>(R.id.tab_bottom)
        assertEquals(listOf("首页", "通知", "我的"),
                (0..2).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv_tab_text).text.toString() })
        var home: HomeData? = null
        KromiseCall(RetrofitClient.getApi(TeachersApi::class.java).getHomeData()).then { home = it }
        settle(main)
        // The home badge must equal the sum of every count entry in the server's home answer.
        assertEquals(home!!.counts!!.sumOf { it.count }.toString(), badge(main, 0).text.toString())

        fun shown() = main.supportFragmentManager.findFragmentById(R.id.fl_content)
        assertTrue(shown() is HomeFragment)
        tabs.getTabAt(1)!!.select()
        idle()
        assertTrue(shown() is NotifyFragment)
        tabs.getTabAt(2)!!.select()
        idle()
        assertTrue(shown() is MineFragment)

        // A count of 150 shows as ···, and a count of 0 hides the badge with GONE.
        main.setMsgCount(2, 150)
        assertEquals("···", badge(main, 2).text.toString())
        main.setMsgCount(2, 0)
        assertEquals(View.GONE, badge(main, 2).visibility)
    }

    @Test
    fun signInAddsFiveOnceADay() {
        // loginAsTeacher returns the logged-in user, whose integral is the balance before sign-in.
        // The first start shows the sign dialog and stores the balance plus 5 under login_user.
        val before = server.loginAsTeacher().integral
        val main = start()
        settle(main)
        val sign = main.supportFragmentManager.fragments.filterIsInstance<SignDialog>().single()
        assertEquals("签到成功 +5", sign.dialog.findViewById<TextView>(R.id.tv_sign_info).text.toString())
        assertEquals(before + 5, SPHelper.getModel("login_user", User::class.java)!!.integral)

        // A second start on the same day shows no sign dialog and no toast, and the balance stays
        // at before + 5.
        val again = start()
        settle(again)
        assertTrue(again.supportFragmentManager.fragments.none { it is SignDialog })
        assertNull(ShadowToast.getLatestToast())
        assertEquals(before + 5, UserManager.user!!.integral)
    }

    @Test
    fun messageNotificationsOffPromptsToOpenTheirSettings() {
        // With message notifications turned off on the logged-in user, start-up shows the
        // notification prompt; last() takes the newest one.
        server.loginAsTeacher().set.message = "no"
        val main = start()
        settle(main)
        val prompt = main.supportFragmentManager.fragments.filterIsInstance<NotificationSettingDialog>().last()
        prompt.dialog.findViewById<View>(R.id.btn_open).performClick()
        assertEquals(NotifySettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutFromSettingsReturnsToLogin() {
        server.loginAsTeacher()
        val main = start()
        settle(main)
        // Logging out from a separate SettingActivity finishes both it and MainActivity, clears
        // UserManager.user, empties login_user and starts LoginActivity.
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<View>(R.id.tv_logout).performClick()
        idle()
        val confirm = setting.supportFragmentManager.fragments.filterIsInstance<AlertDialog>().single()
        confirm.dialog.findViewById<View>(R.id.btn_confirm).performClick()
        awaitMain { main.isFinishing }
        assertTrue(setting.isFinishing)
        assertNull(UserManager.user)
        assertEquals("", SPHelper.getString("login_user"))
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The unbind sent beside the logout is taken in either order, and opens no second login screen
        awaitMain { server.binding(ServerRule.TEL)["bundleType"] == "unbind" }
        idle()
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun tokenRejectedByTheServerForcesReLogin() {
        server.loginAsTeacher()
        val main = start()
        settle(main)
        // The next request carries a token the server rejects. Selecting the notices tab sends
        // one, and the refusal finishes MainActivity and opens LoginActivity.
        RetrofitClient.token = "expired"
        main.findViewById<TabLayout>(R.id.tab_bottom).getTabAt(1)!!.select() // the notices tab asks the server
        awaitMain { main.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
