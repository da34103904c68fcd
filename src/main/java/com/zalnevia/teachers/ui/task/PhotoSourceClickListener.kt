/*
 * Handles the choice made in the photo source dialog. Position 0 starts the system camera, which
 * writes into a new file Uri stored on the activity. Any other position opens the Matisse gallery
 * picker, limited to max images. Results reach the activity under request codes 10100 and 100. The
 * dialog is dismissed in every case.
 */
package com.zalnevia.teachers.ui.task

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.provider.MediaStore

import com.zalnevia.teachers.R
import com.zalnevia.teachers.ui.dialog.PhotoDialog
import com.zalnevia.teachers.utils.FileUtils
import com.zalnevia.widget.matisse.Matisse
import com.zalnevia.widget.matisse.MimeType
import com.zalnevia.widget.matisse.engine.impl.GlideEngine
import com.zalnevia.widget.matisse.internal.entity.CaptureStrategy

class PhotoSourceClickListener(private val dialog: PhotoDialog, private val pickListener: PhotoPickClickListener, private val max: Int) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        if (which == 0) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            pickListener.activity.apply {
                // fileUri is kept on the activity, where it outlives this listener; its first
                // element is the output Uri given to the camera.
                fileUri = FileUtils.createImageFileUri(dialog.activity!!)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri!!.first)
                // Grants the receiving camera app read access to the passed Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // 启动intent
                startActivityForResult(intent, 10100)
            }
        } else {
            Matisse.from(pickListener.activity)
                    .choose(MimeType.ofImage(), true)
                    .countable(true)
                    .maxSelectable(max)
                    .capture(true)
                    .captureStrategy(CaptureStrategy(true, "com.zalnevia.teachers.fileprovider"))
                    .gridExpectedSize(dialog.resources.getDimensionPixelSize(R.dimen.grid_expected_size))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .imageEngine(GlideEngine())
                    .forResult(100)
        }

        // 关闭当前弹窗
        di.dismiss()
    }
}
