/*
 * Calls activity.arrange once the contents array holds totalLength entries; the upload callbacks
 * call check after each put.
 */
package com.zalnevia.teachers.ui.task

import android.util.SparseArray

import com.zalnevia.teachers.model.TContent

class PublishSizeChecker(
        private val activity: TaskEditActivity,
        private val totalLength: Int,
        private val contents: SparseArray<TContent>) : ()->Unit {
    override fun invoke() {
        check()
    }

    fun check() {
        // A put on an existing key replaces the entry and leaves size unchanged, so that key is
        // not counted twice.
        if (contents.size() == totalLength) {
            activity.arrange(contents)
        }
    }
}
