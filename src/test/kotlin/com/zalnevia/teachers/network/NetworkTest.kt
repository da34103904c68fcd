package com.zalnevia.teachers.network

import android.os.Message
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.utils.EncryptUtils
import com.zalnevia.teachers.ServerRule
import com.zalnevia.teachers.ServerRule.Companion.awaitMain
import com.zalnevia.teachers.network.manager.TaskManager
import com.zalnevia.teachers.network.manager.UserManager
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.URL

/** The app's network layer (RetrofitClient + KromiseCall + managers) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class NetworkTest {

    @get:Rule
    val server = ServerRule()

    class Whats {
        val whats = mutableListOf<Int>()

        @Subscribe
        fun on(message: Message) {
            whats += message.what
        }
    }

    @Test
    fun loginRightKeepsUserAndTokenWrongFailsWithoutLogout() {
        val whats = Whats().also { EventBus.getDefault().register(it) }
        var failure: Pair<Int, String>? = null
        UserManager.login(ServerRule.TEL, "000000").then { }.catch_ { code, msg -> failure = code to msg }
        awaitMain { failure != null }
        assertNotEquals(2, failure!!.first)
        assertEquals(emptyList<Int>(), whats.whats)
        EventBus.getDefault().unregister(whats)

        val user = server.loginAsTeacher()
        assertEquals(user.token, RetrofitClient.token)
        UserManager.user = null
        assertEquals(user.userId, UserManager.getUser()!!.userId)
    }

    @Test
    fun badTokenPostsWhat1() {
        val whats = Whats().also { EventBus.getDefault().register(it) }
        RetrofitClient.token = "stale"
        var code = 0
        UserManager.checkToken().then { }.catch { c, _ -> code = c }
        awaitMain { code != 0 }
        EventBus.getDefault().unregister(whats)
        assertEquals(2, code)
        assertEquals(listOf(1), whats.whats)
    }

    @Test
    fun listManagerPagesUntilItsEmptyPage() {
        server.loginAsTeacher()
        val manager = TaskManager()
        val pages = mutableListOf<Int>()
        var end = 0
        manager.success { pages += it.size; manager.load() }
        manager.failure { code, _ -> end = code }
        manager.refresh()
        awaitMain { end != 0 }
        assertEquals(110110, end)
        assertTrue(pages.isNotEmpty() && pages.all { it > 0 })
    }

    @Test
    fun uploadedPortraitIsServedAtTheReturnedUrl() {
        val before = server.loginAsTeacher().portrait
        val bytes = ByteArray(300) { it.toByte() }
        val file = File(RuntimeEnvironment.getApplication().filesDir, "portrait.png").apply { writeBytes(bytes) }
        var failure: String? = null
        UserManager.update(file.absolutePath) { failure = it }
        awaitMain { failure != null || UserManager.user!!.portrait != before }
        assertNull(failure)
        assertArrayEquals(bytes, URL(UserManager.user!!.portrait).readBytes())
    }

    @Test
    fun serverChecksTheSignatureTheAppComputes() {
        val token = server.loginAsTeacher().token
        fun codeWith(signature: String): String {
            val request = Request.Builder().url("http://127.0.0.1:${ServerRule.PORT}/pisc/json/common/token")
                    .header("token", token).header("signature", signature)
                    .post(RequestBody.create(null, ByteArray(0))).build()
            val body = OkHttpClient().newCall(request).execute().body()!!.string()
            return Regex("\"code\":\"(\\d+)\"").find(body)!!.groupValues[1]
        }
        val right = EncryptUtils.encryptMD5ToString("secretkey${RetrofitClient.SECRET_KEY}#/pisc/json/common/token")
        assertEquals("0000", codeWith(right))
        assertEquals("0003", codeWith(right.reversed()))
    }
}
