/*
 * Hosts a two-step password reset in the fl_reset container. onInitView adds CheckCodeFragment,
 * and next() then swaps in ResetPasswordFragment with the phone number and code as arguments. Each
 * fragment is created lazily once per activity, and the close icon in the title bar finishes the
 * screen.
 */
package com.zalnevia.teachers.ui.splash

import android.os.Bundle
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseActivity

class ResetPasswordActivity : BaseActivity() {
    private val checkCodeFragment : CheckCodeFragment by lazy { CheckCodeFragment() }
    private val resetPasswordFragment : ResetPasswordFragment by lazy { ResetPasswordFragment() }
    override fun getLayoutId(): Int = R.layout.activity_reset_password

    override fun onInitView() {
        super.onInitView()

        title!!.apply {
            setTitle("忘记密码")
            setImageResId(R.mipmap.common_nav_icon_close)
            setOnBackClickListener {
                finish()
            }
        }

        supportFragmentManager
            .beginTransaction()
            .add(R.id.fl_reset, checkCodeFragment)
            .commit()
    }


    /**
     * Sets the arguments before the transaction commits. The fragment is replaced, not added, and
     * no back-stack entry is made, so the check-code step is removed.
     */
    fun next(tel: String, code: String) {
        val transaction = supportFragmentManager.beginTransaction()
        val bundle = Bundle()
        bundle.putString("ARG_TEL", tel)
        bundle.putString("ARG_CODE", code)
        resetPasswordFragment.arguments = bundle
        transaction.replace(R.id.fl_reset, resetPasswordFragment)
            .commit()
    }
}
