package com.zalnevia.teachers.app.data

import com.zalnevia.teachers.app.TeachersApp
import java.io.File

/**
 * The app's caches: its cache dir (http and image caches) and the cache and photos dirs of
 * DirContext (copies and camera shots made for uploads).
 */
class Disker {

    private val dirs: List<File>
        get() = listOf(TeachersApp.instance.cacheDir,
                DirContext.instance.getDir(DirContext.CACHE_DIR),
                DirContext.instance.getDir(DirContext.CAMERA_DIR))

    /**
     * Bytes of all files under the cache dirs.
     */
    val size: Long
        get() = dirs.sumOf { dir -> dir.walk().filter { it.isFile }.sumOf { it.length() } }

    /**
     * Deletes what the cache dirs hold; the dirs themselves stay.
     */
    fun clearCache() {
        dirs.forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }
}
