/*
 * Shows a fixed sign-in result text in a TextView, with everything after its first five characters
 * colored with R.color.c2.
 */
package com.zalnevia.teachers.ui.dialog

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.zalnevia.teachers.R

class SignDialog : BaseCommonDialog() {


    companion object {
        fun newInstance(args: Bundle = Bundle()) = SignDialog().apply { arguments = args }
    }

    override fun getLayoutId(): Int = R.layout.dialog_sign_success

    override fun onBindView(root: View) {
        super.onBindView(root)
        val tvSignInfo = root.findViewById<TextView>(R.id.tv_sign_info)

        val result = "签到成功 +5"
        val s = SpannableString(result)
        val foregroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.c2))
        // The text is seven characters long: four, a space, then "+5", so the span from 5 to 7
        // (end exclusive) colors exactly "+5".
        s.setSpan(foregroundColorSpan, 5, s.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tvSignInfo.text = s
    }

}
