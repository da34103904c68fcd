/*
 * Tests launch routing and sign-in under Robolectric: SplashActivity waits three seconds and then
 * opens the guide, login or main screen, depending on the stored guide version and on whether a
 * stored login passes the server's check. GuideActivity pages through four screens and hands over
 * to login. LoginActivity gates its button on the input and stores the user, and
 * ResetPasswordActivity takes a code and then a new password typed twice. The helpers grant
 * permissions, advance the main looper clock, and pop the next started intent.
 */
package com.zalnevia.teachers.ui.splash

import android.Manifest
import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.teachers.R
import com.zalnevia.teachers.ServerRule
import com.zalnevia.teachers.ServerRule.Companion.TEL
import com.zalnevia.teachers.ServerRule.Companion.awaitMain
import com.zalnevia.teachers.app.TeachersApp
import com.zalnevia.teachers.model.User
import com.zalnevia.teachers.network.manager.UserManager
import com.zalnevia.teachers.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Launch and route, the guide, login and the password reset, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TeachersApp::class)
class SplashTest {

    @get:Rule
    val server = ServerRule()

    /**
     * Granting all four permissions up front keeps the splash from asking for them.
     */
    private fun grantAll() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE)

    /** Starts the splash with its four permissions granted and lets its 3 s timer run out. */
    private fun splash(): SplashActivity {
        grantAll()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Advancing the main looper by three seconds runs the splash's delayed routing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return splash
    }

    private fun opened(activity: Activity): String {
        // The routing is asynchronous, so the helper peeks until an intent exists and then removes
        // it.
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity.component!!.className
    }

    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast_content)?.text?.toString()

    @Test
    fun backDuringTheCountdownOpensNothing() {
        grantAll()
        // The splash is destroyed before the timer fires; idling past three seconds must then
        // start nothing.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().pause().stop().destroy().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(shadowOf(splash).peekNextStartedActivity())
    }

    @Test
    fun firstRunOpensGuide() {
        val splash = splash()
        // With no guide_version stored, the first run goes to the guide and finishes the splash.
        assertEquals(GuideActivity::class.java.name, opened(splash))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun loggedOutRunAfterGuideOpensLogin() {
        val app = RuntimeEnvironment.getApplication()
        // Storing the installed versionName as guide_version marks the guide as already seen.
        SPHelper.putString("guide_version", app.packageManager.getPackageInfo(app.packageName, 0).versionName)
        assertEquals(LoginActivity::class.java.name, opened(splash()))
    }

    @Test
    fun storedLoginIsCheckedThenMainOpens() {
        server.loginAsTeacher()
        UserManager.user = null // a new process: only the stored copy is left
        assertEquals(MainActivity::class.java.name, opened(splash()))
    }

    @Test
    fun storedLoginThatFailsTheCheckOpensLogin() {
        // The stored user carries a token the server rejects, so the check at launch fails.
        UserManager.setUser(server.loginAsTeacher().copy(token = "expired"))
        UserManager.user = null
        assertEquals(LoginActivity::class.java.name, opened(splash()))
    }

    @Test
    fun guideHasFourPagesWithDotsAndEnterOpensLogin() {
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        val pager = guide.findViewById<ViewPager>(R.id.vp_guide)
        val dots = guide.findViewById<LinearLayout>(R.id.ll_indicator)
        val enter = guide.findViewById<View>(R.id.iv_enter)
        assertEquals(4, pager.adapter!!.count)
        assertEquals(4, dots.childCount)
        // The enter button is fully transparent until the last page.
        assertEquals(0f, enter.alpha)

        pager.currentItem = 3
        val c1 = ContextCompat.getColor(guide, R.color.c1)
        // The current page's dot takes color c1, and the other dots differ from it.
        assertEquals(c1, (dots.getChildAt(3).background as GradientDrawable).color!!.defaultColor)
        assertFalse(c1 == (dots.getChildAt(0).background as GradientDrawable).color!!.defaultColor)
        assertEquals(1f, enter.alpha)
        assertTrue((0 until pager.childCount).any { pager.getChildAt(it).findViewById<TextView>(R.id.tv_guide_title).text == "成绩" })

        enter.performClick()
        assertEquals(LoginActivity::class.java.name, opened(guide))
        // Pressing enter records the guide version so that later launches skip the guide.
        assertEquals("1.0.0", SPHelper.getString("guide_version"))
    }

    @Test
    fun loginIsEnabledOnlyAtElevenDigitsAndACode() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val phone = login.findViewById<EditText>(R.id.et_phone)
        val code = login.findViewById<EditText>(R.id.et_code)
        val button = login.findViewById<Button>(R.id.btn_login)
        code.setText("123456")
        // One digit short and one digit too many both keep the button disabled, as does an empty
        // code.
        phone.setText(TEL.dropLast(1))
        assertFalse(button.isEnabled)
        phone.setText(TEL)
        assertTrue(button.isEnabled)
        phone.setText(TEL + "0")
        assertFalse(button.isEnabled)
        phone.setText(TEL)
        code.setText("")
        assertFalse(button.isEnabled)
    }

    /**
     * The click only starts the login, so callers wait for its outcome themselves.
     */
    private fun login(password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_phone).setText(TEL)
        login.findViewById<EditText>(R.id.et_code).setText(password)
        login.findViewById<View>(R.id.btn_login).performClick()
        return login
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val login = login("654321")
        awaitMain { toast() != null }
        assertEquals("账号或密码错误", toast())
        // A failed login starts nothing and leaves no user in memory.
        assertNull(shadowOf(login).nextStartedActivity)
        assertNull(UserManager.user)
    }

    @Test
    fun loginStoresTheUserAndOpensMain() {
        val login = login(ServerRule.PASSWORD)
        assertEquals(MainActivity::class.java.name, opened(login))
        assertTrue(login.isFinishing)
        assertEquals("王芳", SPHelper.getModel("login_user", User::class.java)!!.name)
        // The phone is saved under last_login_phone and prefills the next login screen.
        assertEquals(TEL, SPHelper.getString("last_login_phone"))
        // the next login screen starts with the phone filled in
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(TEL, again.findViewById<EditText>(R.id.et_phone).text.toString())
    }

    @Test
    fun resetPasswordTakesCodeThenTheSameNewPasswordTwice() {
        val controller = Robolectric.buildActivity(ResetPasswordActivity::class.java).setup()
        val reset = controller.get()
        reset.findViewById<EditText>(R.id.et_phone).setText(TEL)
        reset.findViewById<View>(R.id.btn_get_code).performClick()
        awaitMain { toast() == "发送成功" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Leaving and returning during the countdown must allow a new request, which shows the
        // sending text at once.
        controller.pause().stop().restart().start().resume() // away during the countdown and back: a new code can be asked for
        reset.findViewById<Button>(R.id.btn_get_code).performClick()
        assertEquals("发送中...", reset.findViewById<Button>(R.id.btn_get_code).text.toString())
        // The second toast comes from the second code request.
        awaitMain { ShadowToast.shownToastCount() == 2 }
        reset.findViewById<EditText>(R.id.et_code).setText(server.lastCaptcha(TEL))
        reset.findViewById<View>(R.id.btn_next_step).performClick()
        // Idling lets the screen switch to the new-password step.
        shadowOf(Looper.getMainLooper()).idle()

        val password = reset.findViewById<EditText>(R.id.et_new_password)
        val confirm = reset.findViewById<EditText>(R.id.et_password_confirm)
        password.setText("abc123")
        confirm.setText("abc124")
        reset.findViewById<View>(R.id.btn_next_step).performClick()
        // The mismatch is reported at once, without a server call.
        assertEquals("两次密码不一致", toast())
        confirm.setText("abc123")
        reset.findViewById<View>(R.id.btn_next_step).performClick()
        awaitMain { reset.isFinishing }
        assertEquals("设置成功", toast())

        var user: User? = null
        // Logging in with the new password must return a user, which proves the server kept it.
        UserManager.login(TEL, "abc123").then { user = it }
        awaitMain { user != null }
    }
}
