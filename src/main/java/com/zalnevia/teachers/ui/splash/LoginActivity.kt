/*
 * Runs the login screen: a phone field and a code field drive whether the login button is enabled,
 * and a click sends both values to UserManager.login. On success the phone is saved under
 * "last_login_phone", the user and token are stored, MainActivity opens and this screen finishes;
 * on failure the server message is shown as a toast. onInitData fills the phone field with the
 * saved number. Protocol links open WebViewActivity, and the forgot link opens
 * ResetPasswordActivity.
 */
package com.zalnevia.teachers.ui.splash

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.zalnevia.core.components.TextListener
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity
import com.zalnevia.teachers.network.manager.UserManager
import com.zalnevia.teachers.ui.main.MainActivity
import com.zalnevia.teachers.ui.web.WebViewActivity
import com.zalnevia.widget.toast.XToast

class LoginActivity : BaseActivity() {
    private val etCode: EditText by lazy { findViewById<EditText>(R.id.et_code) }
    private val etPhone: EditText by lazy { findViewById<EditText>(R.id.et_phone) }
    private val ivReset: ImageView by lazy { findViewById<ImageView>(R.id.iv_reset) }
    private val btnLogin: Button by lazy { findViewById<Button>(R.id.btn_login) }

    /**
     * Turns off the base title bar and the automatic immersion bar setup, because onInitView sets
     * up the status bar itself.
     */
    override fun onPreCreate() {
        super.onPreCreate()
        setWithTitle(false)
        setShouldInitImmersionBar(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun onInitView() {
        super.onInitView()

        getImmersionBar()!!
            .statusBarColor(R.color.white, R.color.white)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .init()

        // Both listeners capture these counters, so each one checks the button using the other
        // field's latest length. For example, a phone length of 11 with a code length of 0 keeps
        // the button disabled until one code character is typed.
        var phoneLength = 0
        var codeLength = 0
        etCode.addTextChangedListener(
            TextListener(
                after = {
                    codeLength = it!!.length
                    btnLogin.isEnabled = isBtnEnable(phoneLength, codeLength)
                }
            )
        )


        etPhone.addTextChangedListener(
            TextListener(
                after = {
                    ivReset.visibility = if (it!!.isNotEmpty()) View.VISIBLE else View.INVISIBLE
                    phoneLength = it.length
                    btnLogin.isEnabled = isBtnEnable(phoneLength, codeLength)
                }
            )
        )

        ivReset.setOnClickListener {
            // Clearing the field fires the phone listener, which hides the icon and disables the
            // button.
            etPhone.setText("")
        }

        btnLogin.setOnClickListener {
            val phone = etPhone.text.toString()
            UserManager.login(
                phone,
                etCode.text.toString()
            ).then {
                // This saved number is read back in onInitData to prefill the field the next time.
                SPHelper.putString("last_login_phone", phone)
                UserManager.setUser(it)
                // The token is set on the client before bundle() runs and MainActivity starts.
                RetrofitClient.token = it.token
                UserManager.bundle()
                startActivity(Intent(this, MainActivity::class.java))
                // Finishing removes the login screen, so back from MainActivity does not return
                // here.
                finish()
            }.catch_ { code, msg ->
                XToast.danger(applicationContext, msg, R.mipmap.common_hint_exclamation_mark)
            }
        }

        findViewById<TextView>(R.id.tv_user_protocol)
            .setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            val bundle = Bundle()
            // The page address is the web_host resource followed by a fixed route, sent together
            // with a title under the EXTRA_ keys.
            bundle.putString("EXTRA_URL", getString(R.string.web_host) + "xtia/#/user_rule")
            bundle.putString("EXTRA_TITLE", "用户协议")
            intent.putExtras(bundle)
            startActivity(intent)
        }

        findViewById<TextView>(R.id.tv_added_protocol)
            .setOnClickListener {
                val intent = Intent(this, WebViewActivity::class.java)
                val bundle = Bundle()
                bundle.putString("EXTRA_URL", getString(R.string.web_host) + "xtia/#/increment_rule")
                bundle.putString("EXTRA_TITLE", "增值协议")
                intent.putExtras(bundle)
                startActivity(intent)
            }

        findViewById<TextView>(R.id.tv_forget_pwd)
            .setOnClickListener {
                startActivity(Intent(this, ResetPasswordActivity::class.java))
            }
    }

    override fun onInitData() {
        super.onInitData()
        // setText fires the phone listener, so the clear icon and the stored length update, but
        // the button stays disabled until a code is typed.
        val phone = SPHelper.getString("last_login_phone", "")
        if (phone.isNotEmpty()) {
            etPhone.setText(phone)
        }
    }

    private fun isBtnEnable(phoneLength: Int, codeLength: Int): Boolean {
        // The phone must be exactly 11 characters, and any non-empty code counts.
        return phoneLength == 11 && codeLength > 0
    }
}
