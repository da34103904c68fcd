package com.zalnevia.teachers.utils

import android.content.Context
import android.net.Uri
import android.support.v4.content.FileProvider
import com.zalnevia.teachers.app.data.DirContext
import java.io.File

object FileUtils {

    private const val AUTHORITY = "com.zalnevia.teachers.fileprovider"

    /**
     * A new file in the photos dir for the camera to write, and its content Uri through the app's
     * FileProvider.
     */
    fun createImageFileUri(context: Context): Pair<Uri, File> {
        val file = File(DirContext.instance.getDir(DirContext.CAMERA_DIR), "${System.currentTimeMillis()}.jpg")
        return FileProvider.getUriForFile(context, AUTHORITY, file) to file
    }
}
