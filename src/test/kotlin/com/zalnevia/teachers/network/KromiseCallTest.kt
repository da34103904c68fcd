/*
 * Forces KromiseCall into each failure branch. It uses a loopback HttpServer that returns a canned
 * status and body, or a port with nothing listening. failureOf chains then, catch and finally_,
 * and pumps the main looper until finally_ has run. It then returns what catch recorded.
 */
package com.zalnevia.teachers.network

import android.os.Handler
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.zalnevia.teachers.ServerRule.Companion.awaitMain
import com.zalnevia.teachers.model.Response
import com.zalnevia.teachers.model.SystemClock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

/** KromiseCall's failure branches, against a local server that answers crafted replies. */
@RunWith(RobolectricTestRunner::class)
class KromiseCallTest {

    /**
     * Port 0 picks a free port. answer registers the root handler and starts the server, so each
     * test calls it at most once.
     */
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    private fun answer(status: Int, body: String): TeachersApi {
        http.createContext("/") { ex ->
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        http.start()
        return api(http.address.port)
    }

    /** Built as RetrofitClient builds it: answers are handed over on the main thread, as on a device. */
    private fun api(port: Int) = Retrofit.Builder().baseUrl("http://127.0.0.1:$port/")
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build().create(TeachersApi::class.java)

    /** The failure a call ends in; finally must run after it. */
    private fun failureOf(call: Call<Response<SystemClock>>): Pair<Int, String> {
        var failure: Pair<Int, String>? = null
        var finished: Pair<Int, String>? = null
        // finished copies failure, so a non-null result also proves catch ran before finally_.
        KromiseCall(call).then { }.catch { code, msg -> failure = code to msg }.finally_ { finished = failure }
        awaitMain { finished != null }
        return finished!!
    }

    @After
    fun stop() = http.stop(0)

    @Test
    fun non2xxGivesStatusAndReason() {
        // The reason comes from the HTTP status line, not from the body.
        assertEquals(503 to "Service Unavailable", failureOf(answer(503, "down").checkToken()))
    }

    @Test
    fun transportFailureGives1000() {
        // The socket is bound and then closed, leaving a port with no listener, so the call fails
        // at connect.
        val closed = ServerSocket(0).use { it.localPort }
        // Only the code is asserted, since the message of a transport error can vary.
        assertEquals(1000, failureOf(api(closed).checkToken()).first)
    }

    @Test
    fun nullMsgGivesFixedText() {
        // A 200 whose code string is 0001 and whose msg is absent surfaces as code 1 with the
        // fixed text.
        assertEquals(1 to "接口数据错误", failureOf(answer(200, "{\"code\":\"0001\",\"data\":null}").checkToken()))
    }
}
