package com.zalnevia.teachers.ui.task

import android.app.Dialog

class VoiceRecordFinishedLambda(private val clickListener: VoiceRecordClickListener) : (Dialog, String, Int)->Unit {
    /**
     * Closes the recorder before adding the path and length to the activity.
     */
    override fun invoke(dialog: Dialog, path: String, length: Int) {
        dialog.dismiss()
        clickListener.activity.inflateVoice(VoiceRecord(path, length))
    }
}
