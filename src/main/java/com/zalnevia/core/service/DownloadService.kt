/*
 * Downloads a file named by an intent into a given directory and reports the outcome.
 * onHandleIntent checks the action and extras, then download starts an OkHttp call and blocks on a
 * latch until its callback finishes. The callback streams the body to disk and installs files
 * whose path holds .apk. Every outcome ends in broadcastDownloadState, which posts to EventBus and
 * sends a broadcast.
 */
package com.zalnevia.core.service

import android.app.IntentService
import android.content.Intent
import android.text.TextUtils

import com.zalnevia.core.sp.SPHelper
import com.zalnevia.core.utils.AppUtils
import com.zalnevia.core.utils.EncryptUtils
import com.zalnevia.core.utils.isNotNull

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CountDownLatch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.greenrobot.eventbus.EventBus

class DownloadService: IntentService("Download") {
    companion object {
        const val ACTION_UPDATE = "update"
        const val EXTRA_URL = "url"
        const val EXTRA_NAME = "name"
        const val EXTRA_PATH = "path"

        const val ACTION = "DownloadFile"

        const val KEY_DOWNLOAD = "update_url"
        const val KEY_SAVED_PATH = "save_path"
    }

    /**
     * Built on the first download and reused for every later intent the service handles.
     */
    private val client by lazy {
        OkHttpClient.Builder().build()
    }

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * Only the update action is handled. The target directory is read from the EXTRA_NAME extra,
     * and if it or the URL is empty or absent the intent is dropped without any broadcast.
     */
    override fun onHandleIntent(intent: Intent?) {
        val action = intent!!.action
        if (action == ACTION_UPDATE) {
            val url = intent.getStringExtra(EXTRA_URL)
            val path = intent.getStringExtra(EXTRA_NAME)
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
                download(url, path)
            }
        }
    }

    @Suppress("SpellCheckingInspection")
    private fun download(url: String, path: String) {
        val request = Request.Builder().url(url).build()
        // The service stops once onHandleIntent returns, so the download is waited for.
        val done = CountDownLatch(1)
        // The callback runs on an OkHttp thread. Each path through it counts the latch down once,
        // which releases await below.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                broadcastDownloadState(null)
                done.countDown()
            }

            override fun onResponse(call: Call?, response: Response?) {
                val buf = ByteArray(1024)
                var len = 0
                var inputStream: InputStream? = null
                var fileOutputStream: FileOutputStream? = null
                try {
                    inputStream = response!!.body().byteStream()
                    // An error answer, such as not found, is no file: it is reported as a failure.
                    if (!response.isSuccessful) throw IOException("HTTP " + response.code())
                    // The name is derived from the URL, so the same URL always maps to the same
                    // file and a repeated download overwrites it.
                    val tempFile = File(path, genFileName(url))
                    fileOutputStream = FileOutputStream(tempFile)
                    len = 0
                    while (len != -1) {
                        len = inputStream.read(buf)
                        if (len > 0) {
                            fileOutputStream.write(buf, 0, len)
                        }
                    }
                    fileOutputStream.flush()
                    // A URL such as .../app.apk?v=2 still matches, since the suffix keeps the
                    // query.
                    if (tempFile.absolutePath.contains(".apk")) {
                        SPHelper.putString(KEY_DOWNLOAD, url)
                        AppUtils.install(this@DownloadService, tempFile, packageName + ".fileprovider")
                    }
                    broadcastDownloadState(tempFile)
                } catch (e: Exception) {
                    broadcastDownloadState(null)
                } finally {
                    done.countDown()
                    inputStream?.close()
                    fileOutputStream?.close()
                }
            }
        })
        done.await()
    }

    /**
     * Success posts the File itself to EventBus and adds EXTRA_PATH to the broadcast. Failure
     * sends the same action without that extra, so receivers tell the cases apart by its presence.
     */
    private fun broadcastDownloadState(file: File?) {
        file?.let { EventBus.getDefault().post(it) }
        val intent = Intent()
        intent.action = ACTION
        if (isNotNull(file)) {
            intent.putExtra(EXTRA_PATH, file?.absolutePath)
        }
        sendBroadcast(intent)
    }

    private fun genFileName(url: String): String {
        val index = url.lastIndexOf(".")
        // Only a dot in the last path segment starts a suffix.
        if (index == -1 || index < url.lastIndexOf("/")) {
            return EncryptUtils.encryptMD5ToString(url)
        } else {
            return EncryptUtils.encryptMD5ToString(url) + url.substring(index)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
