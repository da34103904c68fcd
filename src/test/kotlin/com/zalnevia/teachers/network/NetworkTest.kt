/*
 * Runs a TaskManager against ServerRule's server with a teacher logged in. Each success callback
 * records the page's size and asks for the next page, so loading chains on until the manager
 * reports a failure.
 */
package com.zalnevia.teachers.network

import com.zalnevia.teachers.ServerRule
import com.zalnevia.teachers.ServerRule.Companion.awaitMain
import com.zalnevia.teachers.network.manager.TaskManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's network layer (RetrofitClient + KromiseCall + managers) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class NetworkTest {

    @get:Rule
    val server = ServerRule()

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
        // The chain ends only through the failure callback, which must bring code 110110. end
        // stays 0 until then, and that is what awaitMain polls.
        assertEquals(110110, end)
        assertTrue(pages.isNotEmpty() && pages.all { it > 0 })
    }
}
