/*
 * Stores an uploaded voice's key and its recorded length in the shared contents array, then asks
 * PublishSizeChecker whether every upload has arrived.
 */
package com.zalnevia.teachers.ui.task

import android.util.SparseArray

import com.zalnevia.teachers.model.TContent
import com.zalnevia.teachers.model.UploadFile

class VoiceUploadCallback(
        private val index: Int,
        private val activity: TaskEditActivity,
        private val contents: SparseArray<TContent>,
        private val checkSize: PublishSizeChecker) : (UploadFile)->Unit {
    override fun invoke(it: UploadFile) {
        contents.put(
                index + 1,
                TContent(it.key, "voice", activity.voices[index].length))
        // 响应式监听完成状态，当上传完成时触发后续操作
        checkSize.check()
    }
}
