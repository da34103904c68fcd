package com.zalnevia.core.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageUtils {

    /**
     * Scales the image to width x height and writes it to destinationPath in the given format.
     */
    @Throws(IOException::class)
    fun compressImage(file: File, width: Int, height: Int, format: Bitmap.CompressFormat,
                      quality: Int, destinationPath: String): File {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, options)
        // Decode at the largest power-of-two reduction that still covers the target size
        var sample = 1
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        val decoded = BitmapFactory.decodeFile(file.absolutePath, options)
                ?: throw IOException("cannot decode ${file.absolutePath}")
        val scaled = Bitmap.createScaledBitmap(decoded, width, height, true)
        val out = File(destinationPath)
        out.parentFile?.mkdirs()
        FileOutputStream(out).use { scaled.compress(format, quality, it) }
        if (scaled !== decoded) decoded.recycle()
        scaled.recycle()
        return out
    }
}
