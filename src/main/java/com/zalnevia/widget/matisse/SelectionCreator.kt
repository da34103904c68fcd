/*
 * Collects picker options through chained setters, then forResult packs them into an Intent for
 * MatisseActivity. That activity is started from the fragment when there is one, else from the
 * activity. Only the MIME names, maxSelectable, orientation and the capture pair reach the Intent.
 * The other setters return the same builder unchanged. The camera is offered only when both
 * capture(true) and captureStrategy have been called before forResult.
 */
package com.zalnevia.widget.matisse

import android.content.Intent
import android.content.pm.ActivityInfo
import com.zalnevia.widget.matisse.engine.impl.GlideEngine
import com.zalnevia.widget.matisse.internal.entity.CaptureStrategy
import com.zalnevia.widget.matisse.ui.MatisseActivity

/**
 * The picker's options. The system picker numbers, lays out and draws its own thumbnails, so
 * countable, gridExpectedSize and imageEngine change nothing.
 */
class SelectionCreator internal constructor(private val matisse: Matisse, private val mimeTypes: Set<MimeType>) {

    /**
     * The default of 1 means a single pick. MatisseActivity asks the picker for multi-select only
     * when this is above 1.
     */
    private var maxSelectable = 1
    private var capture = false
    private var captureStrategy: CaptureStrategy? = null
    private var orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    @Suppress("UNUSED_PARAMETER")
    fun countable(countable: Boolean) = this

    /**
     * Picks beyond the first max are dropped.
     */
    fun maxSelectable(maxSelectable: Int): SelectionCreator {
        this.maxSelectable = maxSelectable
        return this
    }

    /**
     * Offers the camera beside the picker; it needs captureStrategy for the FileProvider.
     */
    fun capture(enable: Boolean): SelectionCreator {
        capture = enable
        return this
    }

    fun captureStrategy(captureStrategy: CaptureStrategy): SelectionCreator {
        this.captureStrategy = captureStrategy
        return this
    }

    @Suppress("UNUSED_PARAMETER")
    fun gridExpectedSize(size: Int) = this

    fun restrictOrientation(orientation: Int): SelectionCreator {
        this.orientation = orientation
        return this
    }

    @Suppress("UNUSED_PARAMETER")
    fun imageEngine(imageEngine: GlideEngine) = this

    fun forResult(requestCode: Int) {
        val intent = Intent(matisse.activity, MatisseActivity::class.java)
                .putExtra(MatisseActivity.EXTRA_MIME_TYPES, mimeTypes.map { it.mimeTypeName }.toTypedArray())
                .putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, maxSelectable)
                .putExtra(MatisseActivity.EXTRA_ORIENTATION, orientation)
        // Copied to a local val so the smart cast to non-null holds inside the if.
        val strategy = captureStrategy
        // Capture without a strategy sends no authority, so no camera is offered. A strategy
        // without capture(true) is ignored as well.
        if (capture && strategy != null) {
            intent.putExtra(MatisseActivity.EXTRA_AUTHORITY, strategy.authority)
                    .putExtra(MatisseActivity.EXTRA_PUBLIC, strategy.isPublic)
        }
        // Starting from the fragment routes the result to the fragment's onActivityResult instead
        // of the activity's.
        if (matisse.fragment != null) {
            matisse.fragment.startActivityForResult(intent, requestCode)
        } else {
            matisse.activity.startActivityForResult(intent, requestCode)
        }
    }
}
