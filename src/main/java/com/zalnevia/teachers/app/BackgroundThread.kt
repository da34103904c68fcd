package com.zalnevia.teachers.app

import java.util.concurrent.Executors

/**
 * One worker thread for work that must stay off the main thread; posted work runs in order.
 */
object BackgroundThread {

    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "BackgroundThread").apply { isDaemon = true }
    }

    fun post(work: () -> Unit) {
        executor.execute(work)
    }
}
