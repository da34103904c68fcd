/*
 * Shows a notice message, an optional icon and one confirm button, all read from the arguments
 * bundle when the view is bound. Build it with newInstance, call setAlertIcon before it is shown,
 * and handle the tap through the inherited onPositiveClickListener.
 */
package com.zalnevia.teachers.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zalnevia.teachers.R

class NoticeDialog: BaseCommonDialog() {


    companion object {
        const val ARG_ALERT_ICON = "ARG_ALERT_ICON"

        fun newInstance(args: Bundle = Bundle()) = NoticeDialog().apply { arguments = args }
    }

    override fun getLayoutId(): Int = R.layout.dialog_notice

    override fun onBindView(root: View) {
        super.onBindView(root)

        root.findViewById<TextView>(R.id.btn_confirm).apply {
            text = arguments!!.getString("ARG_POSITIVE_TEXT", "确定")
            setOnClickListener {
                onPositiveClickListener?.onClick(dialog, 0)
            }
        }

        val tvMsg by lazy { root.findViewById<TextView>(R.id.tv_alert_msg) }
        val ivAlertIcon by lazy { root.findViewById<ImageView>(R.id.iv_alert_icon) }
        tvMsg.text = arguments!!.getString("ARG_MSG_CONTENT")
        val icon = arguments!!.getInt(ARG_ALERT_ICON, 0)
        // Zero, the default for a missing key, keeps the layout's own image.
        if (icon != 0) ivAlertIcon.setImageResource(icon)
    }

    fun setAlertIcon(icon: Int) {
        arguments!!.putInt(ARG_ALERT_ICON, icon)
    }

}
