/*
 * A two-step flow for changing the bound phone: the user first verifies the current number with an
 * SMS code, then enters a new number and code to rebind. Text listeners enable the buttons.
 * getCode requests a code and, on success, starts a countdown driven by delayed handler messages.
 * The next-step button calls checkCode while oldPhone is empty and bindNewPhone after that. A
 * successful checkCode stores oldPhone and clears the form, which switches the screen into its
 * second step.
 */
package com.zalnevia.teachers.ui.setting

import android.annotation.SuppressLint
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.zalnevia.core.components.TextListener
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi
import com.zalnevia.widget.toast.XToast

class BindPhoneActivity : BaseActivity() {

    /**
     * True from the moment a code is requested until the countdown ends, the request fails, or
     * checkCode succeeds; while true, taps on the get-code button do nothing.
     */
    private var isOnDelay = false
    companion object {
        const val MSG_CODE_DELAY = 10
    }

    override fun getLayoutId() = R.layout.activity_bind_phone

    private val etCode by lazy { findViewById<EditText>(R.id.et_code) }
    private val btnGetCode by lazy { findViewById<Button>(R.id.btn_get_code) }
    private val etPhone by lazy { findViewById<EditText>(R.id.et_phone) }
    private val ivReset by lazy { findViewById<ImageView>(R.id.iv_reset) }
    private val btnNextStep by lazy { findViewById<Button>(R.id.btn_next_step) }

    /**
     * Empty means the screen is still in the verify-current-number step; checkCode fills it on
     * success.
     */
    private var oldPhone = ""

    override fun onInitView() {
        super.onInitView()
        title!!.run {
            setTitle("更换绑定手机")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener {
                finish()
            }
        }
        // Both listeners write these shared locals, so each can recompute the next-step state
        // using the other field's latest length.
        var phoneLength = 0
        var codeLength = 0
        btnGetCode.isEnabled = false
        etCode.addTextChangedListener(TextListener({
            codeLength = it!!.length
            btnNextStep.isEnabled = isBtnEnable(phoneLength,codeLength)

        }))
        etPhone.addTextChangedListener(TextListener({
            ivReset.visibility = if (it!!.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            // The button is enabled only at exactly 11 characters; during a countdown it stays
            // enabled, and isOnDelay blocks the request instead.
            btnGetCode.isEnabled = it!!.length == 11
            phoneLength = it!!.length
            btnNextStep.isEnabled = isBtnEnable(phoneLength, codeLength)
        }))
        ivReset.visibility = View.INVISIBLE
        ivReset.setOnClickListener {
            etPhone.setText("")
        }
        btnGetCode.setOnClickListener {
            if (!isOnDelay)
                getCode(etPhone.text.toString())
        }
        btnNextStep.setOnClickListener {
            // The same button drives both steps; which call it makes depends only on whether
            // oldPhone has been set yet.
            if (oldPhone == ""){
                checkCode(etPhone.text.toString(), etCode.text.toString())
            }else{
                bindNewPhone(oldPhone,etPhone.text.toString(),etCode.text.toString())
            }
        }
    }

    private fun getCode(tel: String) {
        // Set while the request is out too, so a second tap sends nothing.
        isOnDelay = true
        btnGetCode.text = "发送中..."
        val call = RetrofitClient.getApi(TeachersApi::class.java).getCode(tel, "bind")
        KromiseCall(call)
                .then {
                    XToast.success(applicationContext, "发送成功", R.mipmap.common_hint_icon_tick)
                    // Starting at 59 means the first tick, one second later, shows "59s" and the
                    // last shows "1s"; the tick with 0 re-enables requesting about 60 seconds
                    // after success.
                    counter(59)
                }.catch { code, msg ->
                    XToast.danger(applicationContext, msg, R.mipmap.common_hint_exclamation_mark)
                    // isOnDelay is cleared on failure, so the user can retry at once.
                    isOnDelay = false
                    btnGetCode.text = "重新获取"
                }
    }

    private fun checkCode(phone: String, code: String) {
        val call = RetrofitClient.getApi(TeachersApi::class.java).checkMobile(phone, code)
        KromiseCall(call)
            .then {
                // Old phone verified: reset the form for entering the new phone
                handler.removeMessages(MSG_CODE_DELAY)
                // The countdown was stopped just before this, so no pending tick can overwrite the
                // reset label or leave isOnDelay set for the new number.
                etPhone.setText("")
                etPhone.hint = "新手机号码"
                etCode.setText("")
                btnGetCode.text = "获取验证码"
                btnNextStep.text = "确定"
                oldPhone = phone
                handler.removeMessages(BindPhoneActivity.MSG_CODE_DELAY)
                isOnDelay = false
            }.catch { code, msg ->
                XToast.danger(applicationContext, msg, R.mipmap.common_hint_exclamation_mark)
            }

    }

    private fun bindNewPhone(oPhone: String,nPhone: String, code: String){
        val call = RetrofitClient.getApi(TeachersApi::class.java).changeMobile(oPhone,nPhone,code)
        KromiseCall(call)
            .then {
                XToast.success(applicationContext,"绑定新手机成功",R.mipmap.common_hint_icon_tick)
                // Closing the screen on success ends the flow; on failure the form stays filled,
                // so the user can correct it and retry.
                finish()
            }.catch { code, msg ->
                XToast.danger(applicationContext, msg, R.mipmap.common_hint_exclamation_mark)
            }
    }

    // Counts down once per second until a new code may be requested
    @delegate:SuppressLint("SetTextI18n")
    private val handler by lazy {
        Handler(Handler.Callback {
            if (it.what == MSG_CODE_DELAY) {
                // Each tick with a positive arg1 shows that many seconds and schedules the next
                // tick with one less, so the chain stops by itself at 0.
                if (it.arg1 > 0) {
                    btnGetCode.text = "${it.arg1}s"
                    counter(it.arg1 - 1)
                } else {
                    isOnDelay = false
                    btnGetCode.text = "重新获取"
                }
            }
            // Returning true marks every message as handled, including ones with another what
            // value.
            true
        })
    }

    private fun counter(delay: Int) {
        // Each tick sets the flag again, so it stays on for the whole countdown.
        isOnDelay = true
        val message = handler.obtainMessage()
        message.arg1 = delay
        message.what = MSG_CODE_DELAY
        handler.sendMessageDelayed(message, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any queued tick so the countdown does not touch views after the activity is gone.
        handler.removeMessages(MSG_CODE_DELAY)
    }

    private fun isBtnEnable(phoneLength: Int, codeLength: Int): Boolean {
        // For example, an 11-digit phone with a 4-character code gives true; a 3-character code or
        // a 10-digit phone gives false.
        return phoneLength == 11 && codeLength >= 4
    }
}
