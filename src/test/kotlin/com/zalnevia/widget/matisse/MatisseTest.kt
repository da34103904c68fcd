/*
 * Runs the image picker from a host activity to its result. openPicker configures the builder as
 * the app's screens do, captures the intent the host started, builds MatisseActivity from it, and
 * takes the system chooser intent that activity launches on setup. Each test answers that chooser
 * with receiveResult, either with gallery content URIs or with a photo written to the camera's
 * output file. It then reads the returned file paths through obtainPathResult.
 */
package com.zalnevia.widget.matisse

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import com.zalnevia.widget.matisse.engine.impl.GlideEngine
import com.zalnevia.widget.matisse.internal.entity.CaptureStrategy
import com.zalnevia.widget.matisse.ui.MatisseActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MatisseTest {

    /**
     * JUnit 4 makes a new instance for each test, so every test gets a fresh host activity.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    init {
        // FileProvider keeps the roots of an earlier test's folders
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Opens the picker as the app's screens do and returns it with the system intent it started. */
    private fun openPicker(max: Int): Pair<MatisseActivity, Intent> {
        // Capture is on, so the chooser is expected to offer a camera intent whose output URI uses
        // this authority. maxSelectable caps how many picks come back.
        Matisse.from(host)
                .choose(MimeType.ofImage(), true)
                .countable(true)
                .maxSelectable(max)
                .capture(true)
                .captureStrategy(CaptureStrategy(true, "com.zalnevia.teachers.fileprovider"))
                .gridExpectedSize(120)
                .imageEngine(GlideEngine())
                .forResult(100)
        // The host's shadow records the started intent with its request code, 100 here.
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(100, started.requestCode)
        val picker = Robolectric.buildActivity(MatisseActivity::class.java, started.intent).setup().get()
        // The picker starts the chooser as soon as it is set up, so its shadow already holds that
        // intent.
        return picker to shadowOf(picker).nextStartedActivityForResult.intent
    }

    @Test
    fun picksAreCopiedToFilesUpToTheMaximum() {
        val (picker, chooser) = openPicker(2)
        val pick = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals(true, pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))

        // Three URIs against a maximum of 2: only the first two are expected back.
        val uris = (1..3).map { Uri.parse("content://gallery/images/$it") }
        // The shadow ContentResolver returns these bytes, "image 1" and so on, when the picker
        // opens each URI. Each returned file is then checked against them.
        uris.forEach { shadowOf(picker.contentResolver).registerInputStream(it, ByteArrayInputStream("image ${it.lastPathSegment}".toByteArray())) }
        val data = Intent().apply {
            // A multi-select result carries its URIs in ClipData: the first from newRawUri, the
            // rest added as items.
            clipData = ClipData.newRawUri(null, uris[0]).apply { addItem(ClipData.Item(uris[1])); addItem(ClipData.Item(uris[2])) }
        }
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, data)

        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val paths = Matisse.obtainPathResult(shadowOf(picker).resultIntent)
        assertEquals(listOf("image 1", "image 2"), paths.map { File(it).readText() })
    }

    @Test
    fun aPhotoTakenWithTheCameraIsReturned() {
        val (picker, chooser) = openPicker(1)
        // The camera intent is the chooser's first initial intent. Its EXTRA_OUTPUT is the file
        // the camera would write.
        val camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.zalnevia.teachers.fileprovider", output.authority)
        // The camera writes the photo to the shared file (paths root "ext" is external storage)
        File(Environment.getExternalStorageDirectory(), output.path!!.removePrefix("/ext/")).writeText("photo")

        // The camera answer carries no data intent, so the returned path must come from the output
        // file the picker created.
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, null)

        val paths = Matisse.obtainPathResult(shadowOf(picker).resultIntent)
        assertEquals(listOf("photo"), paths.map { File(it).readText() })
    }
}
