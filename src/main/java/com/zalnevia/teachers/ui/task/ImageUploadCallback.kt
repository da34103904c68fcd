/*
 * Stores an uploaded image's key in the shared contents array, in a slot after all the voice
 * slots, then asks PublishSizeChecker whether every upload has arrived.
 */
package com.zalnevia.teachers.ui.task

import android.util.SparseArray

import com.zalnevia.teachers.model.TContent
import com.zalnevia.teachers.model.UploadFile

class ImageUploadCallback(
        private val index: Int,
        private val activity: TaskEditActivity,
        private val contents: SparseArray<TContent>,
        private val voiceSize: Int,
        private val checkSize: PublishSizeChecker) : (UploadFile)->Unit {
    override fun invoke(it: UploadFile) {
        contents.put(
                index + voiceSize + 1,
                TContent(it.key, "image", 0))

        // 响应式监听完成状态，当上传完成时触发后续操作
        checkSize.check()
    }
}
