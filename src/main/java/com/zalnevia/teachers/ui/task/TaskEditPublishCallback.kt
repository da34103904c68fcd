/*
 * Records an uploaded file's key as a "word" content in the last slot of a shared sparse array,
 * then runs the size check.
 */
package com.zalnevia.teachers.ui.task

import android.util.SparseArray
import com.zalnevia.teachers.model.TContent
import com.zalnevia.teachers.model.UploadFile

internal class TaskEditPublishCallback(
    private val contents: SparseArray<TContent>,
    private val totalLength: Int,
    private val checkSize: () -> Unit
) : (UploadFile) -> Unit {
    override fun invoke(it: UploadFile) {
        contents.put(totalLength - 1, TContent(it.key, "word"))
        checkSize()
    }
}
