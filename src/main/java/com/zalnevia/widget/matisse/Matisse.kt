package com.zalnevia.widget.matisse

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import com.zalnevia.widget.matisse.ui.MatisseActivity

/**
 * Image picker entry: from(...).choose(...)...forResult(code) opens the system's picker (and
 * camera, when capture is on); the caller's onActivityResult reads the paths with
 * obtainPathResult.
 */
class Matisse private constructor(internal val activity: Activity, internal val fragment: Fragment?) {

    /**
     * The system picker offers images only, so mediaTypeExclusive holds either way.
     */
    @Suppress("UNUSED_PARAMETER")
    fun choose(mimeTypes: Set<MimeType>, mediaTypeExclusive: Boolean): SelectionCreator =
            SelectionCreator(this, mimeTypes)

    companion object {
        fun from(activity: Activity) = Matisse(activity, null)

        /**
         * The result goes to the fragment's onActivityResult.
         */
        fun from(fragment: Fragment) = Matisse(fragment.activity!!, fragment)

        /**
         * Local file paths of the picked images, or of the photo taken.
         */
        fun obtainPathResult(data: Intent): List<String> =
                data.getStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH) ?: emptyList()
    }
}
