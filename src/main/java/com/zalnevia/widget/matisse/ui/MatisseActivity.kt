/*
 * Bridges a request to the system chooser and back. onCreate turns the request extras into a
 * GET_CONTENT chooser and, when an authority is present, adds a camera intent whose output file it
 * remembers. onActivityResult turns the answer into local file paths. A capture file with content
 * wins over picked content. Otherwise picked URIs are de-duplicated, capped at the maximum and
 * copied into the cache by toPath. After one answer the activity finishes with RESULT_OK and a
 * path list, or with RESULT_CANCELED when no path came out.
 */
package com.zalnevia.widget.matisse.ui

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Starts the system's image picker (with the camera offered beside it when capture is on) and
 * returns the local paths of the result. Picked content is copied into the cache folder.
 */
class MatisseActivity : Activity() {

    /**
     * Set only when the camera is offered. If the file is still empty after the answer, the camera
     * was not used.
     */
    private var captureFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = intent.getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        // EXTRA_ALLOW_MULTIPLE is only a hint to the picker, so the cap is applied again in
        // onActivityResult.
        val pick = Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, intent.getStringArrayExtra(EXTRA_MIME_TYPES))
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, intent.getIntExtra(EXTRA_MAX_SELECTABLE, 1) > 1)
        val chooser = Intent.createChooser(pick, null)
        val authority = intent.getStringExtra(EXTRA_AUTHORITY)
        if (authority != null) {
            // Public capture goes to the shared Pictures folder. Otherwise it goes to the app's
            // external Pictures folder, falling back to internal files when that is unavailable.
            val dir = if (intent.getBooleanExtra(EXTRA_PUBLIC, false)) {
                File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES)
            } else {
                getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: filesDir
            }
            dir.mkdirs()
            // Locale.US keeps the digits ASCII. Names follow JPEG_yyyyMMdd_HHmmss.jpg, so two
            // captures in the same second get the same name.
            val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            val file = File(dir, "JPEG_$stamp.jpg")
            captureFile = file
            // The camera writes through a FileProvider URI, so the authority must belong to a
            // provider that covers dir. The grant flags let the camera app write to it.
            val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, authority, file))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            // The camera shows up as an extra entry beside the pickers inside the chooser.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(camera))
        }
        startActivityForResult(chooser, REQUEST_PICK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK) return
        val paths = ArrayList<String>()
        val photo = captureFile
        if (resultCode == RESULT_OK) {
            // Only the camera writes captureFile, so a length above zero is taken to mean the
            // camera answered rather than the picker.
            if (photo != null && photo.length() > 0) {
                // The camera wrote the photo
                paths.add(photo.absolutePath)
            } else {
                // Multi-select answers arrive in clipData and single ones in data. The membership
                // check keeps a URI carried in both from being counted twice.
                val uris = ArrayList<Uri>()
                data?.clipData?.let { clip ->
                    for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) }
                }
                data?.data?.let { if (it !in uris) uris.add(it) }
                // With a maximum of 3 and 5 URIs, only the first 3 are copied. The index keeps
                // names distinct when copies share a millisecond.
                uris.take(intent.getIntExtra(EXTRA_MAX_SELECTABLE, 1)).forEachIndexed { i, uri ->
                    toPath(uri, i)?.let { paths.add(it) }
                }
            }
        }
        // Deletes an unused capture file, so a cancel or a picker answer leaves no empty JPEG
        // behind.
        if (photo != null && photo.length() == 0L) photo.delete()
        // If every copy failed, the result is RESULT_CANCELED too.
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED)
        } else {
            setResult(RESULT_OK, Intent().putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, paths))
        }
        finish()
    }

    private fun toPath(uri: Uri, index: Int): String? {
        // file: URIs already name a local path and are returned without copying.
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        // A null or unmapped content type falls back to the jpg extension.
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri)) ?: "jpg"
        val dir = File(externalCacheDir ?: cacheDir, "matisse")
        dir.mkdirs()
        val file = File(dir, "${System.currentTimeMillis()}_$index.$extension")
        // Any failure, including the null-stream assertion, deletes the partial file and returns
        // null, so that URI is left out of the result.
        return try {
            contentResolver.openInputStream(uri)!!.use { input ->
                FileOutputStream(file).use { input.copyTo(it) }
            }
            file.absolutePath
        } catch (e: Exception) {
            file.delete()
            null
        }
    }

    companion object {
        const val EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path"
        internal const val EXTRA_MIME_TYPES = "extra_mime_types"
        internal const val EXTRA_MAX_SELECTABLE = "extra_max_selectable"
        internal const val EXTRA_ORIENTATION = "extra_orientation"
        internal const val EXTRA_AUTHORITY = "extra_authority"
        internal const val EXTRA_PUBLIC = "extra_public"
        /**
         * Distinguishes the chooser's answer from any other result this activity receives.
         */
        private const val REQUEST_PICK = 1
    }
}
