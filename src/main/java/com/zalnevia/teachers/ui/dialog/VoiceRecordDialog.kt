/*
 * Records voice from the microphone into a timestamped AMR file on external storage, with one
 * button that starts and stops recording. A Handler message chain ticks once a second to show the
 * elapsed time. From 350 seconds a popup counts down to the 360-second limit, and at that limit
 * the recording stops by itself. Both the manual stop and the limit release the recorder, reset
 * status to 0 and pass the dialog, the file path and the length in seconds to
 * onRecordFinishListener. onDestroy cancels pending ticks and releases any recorder still held.
 */
package com.zalnevia.teachers.ui.dialog

import android.app.Dialog
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.zalnevia.teachers.R
import com.zalnevia.widget.indicator.LoadingIndicatorView
import com.zalnevia.widget.toast.XToast
import java.io.File

/**
 *desc:录音控制面板
 **/
class VoiceRecordDialog : BaseCommonDialog() {
    private lateinit var rootView: View
    /**-----------------------录音---------------------------- */
    //录音文件路径
    private var path: String? = null
    //录音持续时长
    var length = 0
    var status = 0
    //录音机
    var recorder: MediaRecorder? = null
    private lateinit var tvVoiceRecordState: TextView
    var onRecordFinishListener: ((Dialog, String, Int) -> Unit)? = null
    private lateinit var tvCount: TextView
    //最长录制时长
    private val totalLength = 360
    //标记倒计时已经显示
    var isShowCounter = false
    //开始倒计时
    private val countdownLength = totalLength - 10
    private var popupWindow: PopupWindow? = null

    companion object {
        fun newInstance(args: Bundle = Bundle()): VoiceRecordDialog {
            val fragment = VoiceRecordDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_voice_record
    }

    override fun onBindView(root: View) {
        super.onBindView(root)
        rootView = root
        tvVoiceRecordState = root.findViewById(R.id.tv_record_state)
        val ivVoiceRecordState = root.findViewById<ImageView>(R.id.iv_record_state)
        val livLeft = root.findViewById<LoadingIndicatorView>(R.id.liv_left)
        val livRight = root.findViewById<LoadingIndicatorView>(R.id.liv_right)
        livLeft.hide()
        livRight.hide()
        // The path is made once per dialog instance, so a second recording in the same dialog
        // writes to the same file.
        if (path == null) {
            path = createDir()
        }
        ivVoiceRecordState.setOnClickListener {
            if (status == 0) {
                start(path!!)
                livLeft.show()
                livRight.show()
                livLeft.startAnimation()
                livRight.startAnimation()
                ivVoiceRecordState.setImageResource(R.mipmap.home_icon_finish)
                tvVoiceRecordState.text = "0:00"
            } else {
                // The tick chain ends because status drops to 0, and recordTime schedules the next
                // tick only while status is 1.
                recorder!!.stop()
                recorder!!.release()
                recorder = null
                status = 0
                popupWindow?.dismiss()
                onRecordFinishListener?.apply {
                    // length counts the ticks so far, which is the number of whole seconds
                    // recorded.
                    this.invoke(dialog, path!!, length)
                }
            }
        }
    }


    private val handler = Handler(Handler.Callback { message ->
        if (message.what == 1) {
            recordTime()
        }
        true
    })

    private fun start(path: String) {
        if (recorder == null) {
            val mediaRecorder = MediaRecorder()
            recorder = mediaRecorder
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFile(path)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        }
        try {
            recorder!!.prepare()
            recorder!!.start()
            // Each recording counts from zero with one tick chain and its own countdown popup.
            length = 0
            isShowCounter = false
            handler.removeMessages(1)
            // The first tick fires almost at once and shows 0:01; recordTime then spaces each
            // later tick one second apart.
            handler.sendEmptyMessageDelayed(1, 1)
            status = 1
        } catch (e: Exception) {
            // A failed recorder is dropped, so the next click builds a new one.
            recorder?.release()
            recorder = null
            activity?.apply {
                XToast.danger(applicationContext, "初始化失败,请重试", R.mipmap.common_hint_exclamation_mark)
            }
        }
    }

    private fun recordTime() {
        length++
        val second = length % 60
        val minute = (length - second) / 60
        tvVoiceRecordState.text = minute.toString() + ":" + (if (second > 9) "" else "0") + second
        if (length >= countdownLength) {
            // The popup is built only on the first tick at or past 350; later ticks just update
            // its text.
            if (!isShowCounter) {
                showPopup()
            }
            tvCount.text = "${totalLength - length}"
        }
        // At 360 the final tick stops and reports in the same way as the manual stop, then returns
        // before scheduling another tick.
        if (length >= totalLength) {
            val mediaRecorder = recorder
            mediaRecorder!!.stop()
            mediaRecorder.release()
            recorder = null
            status = 0
            popupWindow?.dismiss()
            onRecordFinishListener?.apply {
                invoke(dialog, path!!, length)
            }
            return
        }
        if (status == 1) {
            handler.sendEmptyMessageDelayed(1, (1 * 1000).toLong())
        }
    }

    private fun createDir(): String {
        val path = Environment.getExternalStorageDirectory().path
        // Recordings go to a feige/voices folder on external storage, and any missing parent
        // folders are created.
        val file = File(path + "/feige/voices")
        if (!file.exists()) {
            file.mkdirs()
        }
        val stringBuilder = StringBuilder()
        stringBuilder.append(file.absolutePath)
        stringBuilder.append("/")
        // The current time in milliseconds names the file, and the .amr ending matches the AMR_NB
        // format set in start.
        stringBuilder.append(System.currentTimeMillis())
        stringBuilder.append(".amr")
        return stringBuilder.toString()
    }

    /**
     * 在350～360秒之间显示倒计时
     * */
    private fun showPopup() {
        val popupView = LayoutInflater.from(activity!!).inflate(R.layout.popup_counter, null)
        val popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        this.popupWindow = popupWindow
        // The popup is centered over the dialog's root view and shifted 200 pixels up; it is
        // created not focusable.
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, -200)
        tvCount = popupView.findViewById(R.id.tv_countdown_second)
        isShowCounter = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // A tick still pending after a stop must not run on the closed dialog.
        handler.removeMessages(1)
        popupWindow?.dismiss()
        if (recorder != null) {
            // Releasing without calling stop frees the microphone when the dialog closes during a
            // recording.
            recorder!!.release()
            recorder = null
            status = 0
        }
    }
}
