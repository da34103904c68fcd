package com.zalnevia.teachers.ui.task

import android.view.View

import com.zalnevia.teachers.R
import com.zalnevia.teachers.ui.dialog.VoiceRecordDialog
import com.zalnevia.widget.toast.XToast

class VoiceRecordClickListener(val activity: TaskEditActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // At most 6 recordings, kept ones included, are allowed. At 6 or more a toast is shown and the recorder is not
        // opened.
        if (activity.voices.size + activity.tclContent.getVoiceContent().size >= 6) {
            XToast.danger(activity.applicationContext, "录音数量已达上限", R.mipmap.common_hint_exclamation_mark)
            return
        }

        VoiceRecordDialog.newInstance().also {
            it.setCancelable(true)
            it.isBottomDialog(true)
            // The finished recording reaches the activity through VoiceRecordFinishedLambda.
            it.onRecordFinishListener = VoiceRecordFinishedLambda(this)
        }.apply {
            show(this@VoiceRecordClickListener.activity.supportFragmentManager, "")
        }
    }
}
