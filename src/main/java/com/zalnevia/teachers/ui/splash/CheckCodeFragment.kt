/*
 * A phone-verification step in which the user enters an 11-digit number, requests a code from
 * TeachersApi with purpose "bind", and then passes number and code to the hosting
 * ResetPasswordActivity. Text listeners share two captured length counters to decide which buttons
 * are enabled. A successful request starts a countdown in which the Handler re-posts a delayed
 * message every second. isOnDelay blocks repeat requests while that chain runs, and onStop cancels
 * it.
 */
package com.zalnevia.teachers.ui.splash

import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.zalnevia.core.components.TextListener
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseFragment
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi
import com.zalnevia.widget.toast.XToast

class CheckCodeFragment : BaseFragment() {
    private var isOnDelay = false

    /**
     * Each lookup runs once, on first access, and view!! throws if the view does not exist at that
     * moment.
     */
    private val etCode by lazy { view!!.findViewById<EditText>(R.id.et_code) }
    private val btnGetCode by lazy { view!!.findViewById<Button>(R.id.btn_get_code) }
    private val etPhone by lazy { view!!.findViewById<EditText>(R.id.et_phone) }
    private val ivReset by lazy { view!!.findViewById<ImageView>(R.id.iv_reset) }
    private val btnNextStep by lazy { view!!.findViewById<Button>(R.id.btn_next_step) }


    override fun getLayoutId(): Int {
        return R.layout.fragment_check_code
    }

    override fun initData() {
        // Both listeners capture these locals, so each one sees the other field's latest length
        // when recomputing btnNextStep.
        var phoneLength = 0
        var codeLength = 0

        btnGetCode.isEnabled = false
        etCode.addTextChangedListener(TextListener({
            codeLength = it!!.length
            btnNextStep.isEnabled = isBtnEnable(phoneLength, codeLength)
        }))
        etPhone.addTextChangedListener(TextListener({
            ivReset.visibility = if (it!!.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            // Only exactly 11 characters enables the request, so 10 or 12 characters disables it.
            btnGetCode.isEnabled = 11 == it.length
            phoneLength = it.length
            btnNextStep.isEnabled = isBtnEnable(phoneLength, codeLength)
        }))
        ivReset.visibility = View.INVISIBLE
        ivReset.setOnClickListener { etPhone.setText("") }
        // The button stays enabled during the countdown, so this flag is what ignores clicks.
        btnGetCode.setOnClickListener { if (!isOnDelay) getCode(etPhone.text.toString()) }
        btnNextStep.setOnClickListener { checkCode(etPhone.text.toString(), etCode.text.toString()) }
    }

    private fun getCode(tel: String) {
        btnGetCode.text = "发送中..."
        val call = RetrofitClient.getApi(TeachersApi::class.java)
            .getCode(tel, "bind")
        KromiseCall(call).then {
            // The response may arrive after the fragment has detached, in which case the toast is
            // skipped.
            if (activity != null) {
                XToast.success(
                    activity!!.applicationContext,
                    "发送成功",
                    R.mipmap.common_hint_icon_tick
                )
            }
            // Trace: 59 is shown after one second and the chain counts down to "1s". The next tick
            // carries 0 and restores the label, about 60 seconds after success.
            counter(59)
        }.catch { _, msg ->
            if (activity != null) {
                XToast.danger(
                    activity!!.applicationContext,
                    msg,
                    R.mipmap.common_hint_exclamation_mark
                )
            }
            // On failure no countdown starts and isOnDelay stays false, so the user can retry at
            // once.
            btnGetCode.text = "重新获取"
        }
    }

    private fun checkCode(phone: String, code: String) {
        (activity as ResetPasswordActivity).next(phone, code)
    }

    // Ticks the resend countdown once per second until it reaches zero.
    private val handler by lazy {
        Handler(Handler.Callback {
            if (it.what == MSG_CODE_DELAY) {
                if (it.arg1 <= 0) {
                    isOnDelay = false
                    btnGetCode.text = "重新获取"
                } else {
                    btnGetCode.text = "${it.arg1}s"
                    counter(it.arg1 - 1)
                }
            }
            true
        })
    }

    private fun counter(delay: Int) {
        isOnDelay = true
        val msg = handler.obtainMessage().apply {
            arg1 = delay
            what = MSG_CODE_DELAY
        }
        handler.sendMessageDelayed(msg, 1000)
    }

    override fun onStop() {
        super.onStop()
        // Dropping the pending tick ends the chain, so no later tick touches the button after the
        // fragment stops; a code can be requested again when the user comes back.
        handler.removeMessages(MSG_CODE_DELAY)
        if (isOnDelay) {
            isOnDelay = false
            btnGetCode.text = "重新获取"
        }
    }

    /**
     * Example: lengths 11 and 4 give true, while 11 and 3 or 10 and 6 give false.
     */
    private fun isBtnEnable(phoneLength: Int, codeLength: Int): Boolean {
        return phoneLength == 11 && codeLength >= 4
    }

    companion object {
        /**
         * Tags the countdown messages so that removeMessages in onStop clears only them.
         */
        private const val MSG_CODE_DELAY: Int = 10
    }
}
