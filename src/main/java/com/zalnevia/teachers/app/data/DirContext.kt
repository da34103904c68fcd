/*
 * Resolves a fixed root folder under external storage and named subfolders inside it, creating
 * each on demand. getDir goes through getRootDir, so the root exists before any subfolder is made.
 */
package com.zalnevia.teachers.app.data

import android.os.Environment
import java.io.File

class DirContext {

    companion object {
        const val IMAGE_DIR = "image"
        const val CAMERA_DIR = "photos"
        const val ROOT_DIR = "feige"//根目录
        const val VOICES_DIR = "voices"
        const val DOWNLOAD_DIR = "download"
        const val CACHE_DIR = "cache"
        val instance: DirContext by lazy {
            DirContext()
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class DirEnum

    /**
     * Get the root dir.
     */
    fun getRootDir(): File {
        val file = File(Environment.getExternalStorageDirectory(), ROOT_DIR)
        if (!file.exists() && !file.isDirectory) {
            file.mkdirs()
        }
        return file
    }

    fun getDir(@DirEnum dirName: String): File {
        val file = File(getRootDir(), dirName)
        // Creation is also tried when the path exists as a plain file; the mkdirs result is not
        // checked, so the returned File may still not be a directory.
        if (!file.exists() || !file.isDirectory) {
            file.mkdirs()
        }
        return file
    }
}
