package com.zalnevia.teachers

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalnevia.teachers.app.TeachersApp
import org.junit.Assume.assumeTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import java.time.Duration

/**
 * The start command (skipped unless -Dstart.app=true): starts the stand-in school server, launches the
 * manifest's launcher activity under Robolectric as Android would, grants what it asks for as a user who
 * accepts, follows the activities it starts and prints the texts each screen shows.
 *
 *     mvn -B -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.app=true
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TeachersApp::class, qualifiers = "w360dp-h1280dp")
class StartApp {

    @get:Rule
    val server = ServerRule()

    private val granted = mutableSetOf<ShadowActivity.PermissionsRequest>()

    @Test
    fun start() {
        assumeTrue("the start command: run with -Dstart.app=true", System.getProperty("start.app") == "true")
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val name = app.packageManager.queryIntentActivities(launcher, 0).firstOrNull()?.activityInfo?.name
                ?: throw AssertionError("the manifest names no MAIN/LAUNCHER activity")
        var intent: Intent? = launcher.setClassName(app.packageName, name)
        var screens = 0
        while (intent != null && screens++ < 20) {
            val component = intent.component ?: return println("== leaves the app: $intent")
            val type = Class.forName(component.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            intent = settle(activity)
            show(activity)
        }
        println("== the app now waits for the user")
    }

    /** Runs the app for up to 8 s of its clock, granting permission requests; returns the next activity it starts. */
    private fun settle(activity: Activity): Intent? {
        for (i in 0 until 80) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(15) // lets the server's answers come in
            shadowOf(activity).lastRequestedPermission?.takeIf { granted.add(it) }?.let { request ->
                shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
                println("   (permissions granted: ${request.requestedPermissions.joinToString { it.substringAfterLast('.') }})")
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            }
            // the system's permission screen is answered above, not followed
            shadowOf(activity).nextStartedActivity?.takeIf { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }?.let { return it }
        }
        return null
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}${if (activity.isFinishing) " (finished)" else ""}")
        texts(activity.window.decorView).forEach { println("   $it") }
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.filterIsInstance<DialogFragment>()
                ?.filter { it.dialog?.isShowing == true }
                ?.forEach { d -> texts(d.dialog.window!!.decorView).forEach { println("   [dialog] $it") } }
    }

    /** Texts on screen, in layout order; an empty field shows its hint in brackets. */
    private fun texts(v: View): List<String> {
        if (!v.isShown || !v.getGlobalVisibleRect(Rect())) return listOf()
        if (v is TextView) {
            val text = v.text.toString().trim()
            return listOf(if (text.isNotEmpty()) text else v.hint?.let { "[$it]" } ?: return listOf())
        }
        return if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOf()
    }
}
