/*
 * Drives DownloadService under Robolectric against a loopback HTTP server that serves a fixed
 * body. It checks the saved file, the finish broadcast and the APK hand-off to the installer. Each
 * test calls DownloadManager.download, starts the recorded service intent by hand, then polls for
 * the broadcast.
 */
package com.zalnevia.core.service

import android.content.Intent
import android.os.Looper
import android.support.v4.content.FileProvider
import com.sun.net.httpserver.HttpServer
import com.zalnevia.core.network.DownloadManager
import com.zalnevia.core.sp.SPHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class DownloadServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val body = "served bytes".toByteArray()
    /**
     * Port 0 lets the OS choose a free port. The root context answers every path with 200 and the
     * body.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    /**
     * Runs in init, so the cache is emptied before any test body asks FileProvider for a URI.
     */
    init {
        // FileProvider keeps the roots of an earlier test's folders
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun stop() = server.stop(0)

    /** Starts the service as DownloadManager does and waits for its broadcast. */
    private fun download(name: String, dir: File): Intent {
        DownloadManager.download(app, "http://127.0.0.1:${server.address.port}/$name", dir.absolutePath)
        // Robolectric records startService instead of running it, so the test builds the service
        // from that intent and delivers the start command itself.
        val intent = shadowOf(app).nextStartedService
        Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)
        // Polls for up to 10 s in 20 ms steps, because the download finishes off the test thread.
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(app).broadcastIntents.firstOrNull { it.action == DownloadService.ACTION }?.let { return it }
            Thread.sleep(20)
            // The installer is started through the main thread
            shadowOf(Looper.getMainLooper()).idle()
        }
        throw AssertionError("no broadcast")
    }

    @Test
    fun savesWhatTheUrlServesAndBroadcastsItsPath() {
        val done = download("pic.png", app.cacheDir)
        val file = File(done.getStringExtra(DownloadService.EXTRA_PATH)!!)
        // The file lands in the requested folder and keeps the URL's extension and the served
        // bytes.
        assertEquals(app.cacheDir, file.parentFile)
        assertEquals(true, file.name.endsWith(".png"))
        assertEquals("served bytes", file.readText())
    }

    @Test
    fun anApkIsRememberedAndHandedToTheInstaller() {
        SPHelper.init(app, "test")
        val done = download("app.apk", app.cacheDir)
        assertNotNull(done.getStringExtra(DownloadService.EXTRA_PATH))
        // An APK download stores its URL under update_url.
        assertEquals("http://127.0.0.1:${server.address.port}/app.apk", SPHelper.getString("update_url"))
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer receives a content URI from the app's FileProvider authority, not a file
        // path.
        assertEquals("com.zalnevia.teachers.fileprovider", install.data!!.authority)
    }

    @Test
    fun anErrorAnswerIsReportedAsAFailure() {
        // HttpServer matches the longest context, so only this path answers 404 with no body (-1)
        // while / keeps serving.
        server.createContext("/missing.png") { it.sendResponseHeaders(404, -1); it.close() }
        val dir = File(app.cacheDir, "failed").apply { mkdirs() }
        val done = download("missing.png", dir)
        assertEquals(false, done.hasExtra(DownloadService.EXTRA_PATH))
        // A failed download leaves no file in the target folder and carries no path extra.
        assertEquals(0, dir.list()!!.size)
    }

    @Test
    fun aNameWithoutADotIsSavedUnderItsHash() {
        // Only the content is asserted here, not the name the service chose.
        val done = download("pic", app.cacheDir)
        assertEquals("served bytes", File(done.getStringExtra(DownloadService.EXTRA_PATH)!!).readText())
    }
}
