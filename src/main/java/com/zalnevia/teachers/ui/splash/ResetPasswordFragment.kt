/*
 * Lets the user set a new password after verification, using a phone number and code read from the
 * fragment arguments. Two listeners track the lengths of the password fields and enable the next
 * button only when both lengths are equal and nonzero. The click handler then compares the full
 * texts, because equal lengths do not mean equal strings. A match is sent to
 * UserManager.forgetPwd: success finishes the host activity and shows a toast, and a failure shows
 * the returned message.
 */
package com.zalnevia.teachers.ui.splash

import android.widget.Button
import android.widget.EditText
import com.zalnevia.core.components.TextListener
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.BaseFragment
import com.zalnevia.teachers.network.manager.UserManager
import com.zalnevia.widget.toast.XToast

class ResetPasswordFragment : BaseFragment() {

    companion object {
        const val ARG_TEL = "ARG_TEL"
        const val ARG_CODE = "ARG_CODE"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_reset_password
    }

    /**
     * These lazy lookups need the fragment view to exist; the first access before the view is
     * created throws on view!!.
     */
    private val etNewPwd: EditText by lazy { view!!.findViewById<EditText>(R.id.et_new_password) }
    private val etNewPwdConfirm: EditText by lazy { view!!.findViewById<EditText>(R.id.et_password_confirm) }
    private val btnNext: Button by lazy { view!!.findViewById<Button>(R.id.btn_next_step) }

    override fun initData() {
        // Both listeners capture these locals, so each one can compare against the other field's
        // latest length; for example, lengths 6 and 6 enable the button, while 6 and 5 disable it.
        var pwdLength = 0
        var pwdConfirmLength = 0

        etNewPwd.addTextChangedListener(TextListener({ editable ->
            pwdLength = editable!!.length
            btnNext.isEnabled = pwdLength > 0 && pwdLength == pwdConfirmLength
        }))

        etNewPwdConfirm.addTextChangedListener(TextListener({ editable ->
            pwdConfirmLength = editable!!.length
            btnNext.isEnabled = pwdConfirmLength > 0 && pwdLength == pwdConfirmLength
        }))

        btnNext.setOnClickListener {
            // Differing texts of the same length, such as "abc" and "abd", get past the enable
            // check and are caught here.
            if (etNewPwd.text.toString() == etNewPwdConfirm.text.toString()) {
                resetPassword(etNewPwd.text.toString())
            } else if (activity != null) {
                XToast.danger(activity!!.applicationContext, "两次密码不一致", R.mipmap.common_hint_exclamation_mark)
            }
        }
    }

    private fun resetPassword(password: String) {
        // Both arguments must be present, since a missing arguments bundle throws; the toast uses
        // the application context because the activity has just been asked to finish.
        UserManager.forgetPwd(arguments!!.getString(ARG_TEL), arguments!!.getString(ARG_CODE), password).then {
            activity?.finish()
            if (activity != null) {
                XToast.success(activity!!.applicationContext, "设置成功", R.mipmap.common_hint_icon_tick)
            }
        }.catch_ { _, msg ->
            if (activity != null) {
                XToast.danger(activity!!.applicationContext, msg, R.mipmap.common_hint_exclamation_mark)
            }
        }
    }
}
