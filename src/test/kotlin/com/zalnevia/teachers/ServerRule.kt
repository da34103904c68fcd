package com.zalnevia.teachers

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.support.v4.content.FileProvider
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.teachers.model.User
import com.zalnevia.teachers.network.manager.UserManager
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.net.BindException

/**
 * The stand-in school server for a test: one schoolserver.SchoolServer per JVM on port 18080 (the app's
 * api_host), re-seeded before each test; the app starts each test logged out.
 *
 *     @get:Rule val server = ServerRule()
 *     ... server.loginAsTeacher()
 *
 * Robolectric loads test classes once per sandbox, so the server is loaded by the system class loader and
 * kept in [Jvm]'s copy there, and called by reflection. While another JVM holds the port, start retries.
 */
class ServerRule : ExternalResource() {

    override fun before() {
        server().let { it.javaClass.getMethod("reset").invoke(it) }
        UserManager.user = null
        RetrofitClient.token = ""
        // FileProvider keeps the roots of the first test's folders; Robolectric gives each test new ones
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** The last code the server sent to tel (captcha flows). */
    fun lastCaptcha(tel: String): String? =
            server().let { it.javaClass.getMethod("lastCaptcha", String::class.java).invoke(it, tel) as String? }

    /** The push binding (bundleType, type, account) that user/bundle last recorded for the account of tel. */
    fun binding(tel: String): Map<*, *> =
            server().let { it.javaClass.getMethod("binding", String::class.java).invoke(it, tel) as Map<*, *> }

    /** Logs the seeded teacher in as LoginActivity does: UserManager.login, then setUser with the answer. */
    fun loginAsTeacher(): User {
        var failure: String? = null
        UserManager.login(TEL, PASSWORD).then { UserManager.setUser(it) }.catch { code, msg -> failure = "$code $msg" }
        awaitMain { UserManager.user?.token.let { it != null && it == RetrofitClient.token } || failure != null }
        return UserManager.user ?: throw AssertionError("login failed: $failure")
    }

    /** Object kept in the system class loader's copy of this class: one per JVM. */
    object Jvm {
        @JvmField
        var server: Any? = null
    }

    companion object {
        const val PORT = 18080
        const val TEL = "13800000000"
        const val PASSWORD = "123456"

        /** Runs the paused main looper until done() holds (Retrofit answers there), for at most 20 s. */
        fun awaitMain(timeoutMs: Long = 20000, done: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                if (System.currentTimeMillis() > end) throw AssertionError("no answer in $timeoutMs ms")
                Thread.sleep(10)
            }
        }

        /** The item view at [position], once the list has laid it out. */
        fun RecyclerView.row(position: Int): View {
            scrollToPosition(position)
            awaitMain { findViewHolderForAdapterPosition(position) != null }
            return findViewHolderForAdapterPosition(position)!!.itemView
        }

        /** A finger's tap on [child], dispatched through this ancestor: a child that takes no taps leaves it to its parents. */
        fun View.tapAt(child: View) {
            val from = IntArray(2).also { getLocationInWindow(it) }
            val to = IntArray(2).also { child.getLocationInWindow(it) }
            val x = (to[0] - from[0] + child.width / 2).toFloat()
            val y = (to[1] - from[1] + child.height / 2).toFloat()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
            shadowOf(Looper.getMainLooper()).idle()
        }

        private fun server(): Any {
            val loader = ClassLoader.getSystemClassLoader()
            val holder = try {
                loader.loadClass(Jvm::class.java.name)
            } catch (e: ClassNotFoundException) {
                Jvm::class.java
            }
            synchronized(holder) {
                val field = holder.getField("server")
                field.get(null)?.let { return it }
                val serverClass = Class.forName("schoolserver.SchoolServer", true, holder.classLoader)
                val start = serverClass.getMethod("start", Int::class.javaPrimitiveType)
                val end = System.currentTimeMillis() + 15 * 60 * 1000
                while (true) {
                    try {
                        val server = start.invoke(null, PORT)!!
                        field.set(null, server)
                        return server
                    } catch (e: Exception) {
                        if (!isBindFailure(e) || System.currentTimeMillis() > end) throw e
                        Thread.sleep(500)
                    }
                }
            }
        }

        private fun isBindFailure(e: Throwable): Boolean =
                generateSequence(e) { it.cause }.any { it is BindException }
    }
}
