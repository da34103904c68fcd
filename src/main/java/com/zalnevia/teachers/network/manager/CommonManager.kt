/*
 * Uploads local files through the multipart upload endpoint and returns a KromiseCall, so the
 * caller attaches the then and catch handlers. When mine is "image", a wide picture is first
 * shrunk into a JPEG copy in the photos directory; other files are sent as they are. The list
 * overload starts one independent upload per path and returns the calls in path order.
 */
package com.zalnevia.teachers.network.manager

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.utils.ImageUtils
import com.zalnevia.teachers.app.data.DirContext
import com.zalnevia.teachers.model.UploadFile
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi
import java.io.File
import java.io.IOException
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object CommonManager {

    fun uploadFile(filename: String, type: String = "portrait", mine: String = "image"): KromiseCall<UploadFile> {
        // Only the exact value "image" triggers compression; any other mine value sends the file
        // unchanged.
        val file = if (mine == "image") getCompressImage(filename) else File(filename)
        val requestFile = RequestBody.create(
            MediaType.parse("multipart/form-data"), file
        )
        // The file name of the part comes from the chosen file, so a compressed image is sent
        // under its timestamped jpg name.
        val body = MultipartBody.Part.createFormData("4", file.name, requestFile)
        val call = RetrofitClient.getApi(TeachersApi::class.java)
            .upload(
                RequestBody.create(
                    MediaType.parse("multipart/form-data"), type
                ),
                RequestBody.create(
                    MediaType.parse("multipart/form-data"), mine
                ),
                true,
                body
            )
        return KromiseCall(call)
    }

    fun uploadFile(path: List<String>, type: String = "portrait", mine: String = "image") =
        path.map {
            uploadFile(it, type, mine)
        }

    private fun getCompressImage(filename: String): File {
        val compressedImageFile = "${DirContext.instance.getDir("photos").absolutePath}/${System.currentTimeMillis()}.jpg"
        val options = BitmapFactory.Options()
        // A bounds-only decode fills outWidth and outHeight without loading the pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filename, options)
        var file = File(filename)
        if (options.outWidth > 1080) {
            try {
                // The height is scaled by the same ratio to keep the aspect: 2160 by 3840 gives a
                // ratio of 0.5 and a target of 1080 by 1920.
                val ratio = 1080f / options.outWidth
                file = ImageUtils.compressImage(
                    file,
                    1080,
                    (ratio * options.outHeight).toInt(),
                    Bitmap.CompressFormat.JPEG,
                    80,
                    compressedImageFile
                )
            } catch (e: IOException) {

            }

        }
        // An image 1080 or fewer pixels wide, or one whose compression throws IOException, is
        // returned as the original file.
        return file
    }
}
