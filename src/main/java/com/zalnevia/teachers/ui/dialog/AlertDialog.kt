/*
 * Shows a confirm/cancel alert whose message, button labels and optional icon are read from the
 * fragment arguments when the base dialog binds its view. Both buttons fall back to built-in
 * labels when no text was stored.
 */
package com.zalnevia.teachers.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalnevia.teachers.R

class AlertDialog : BaseCommonDialog() {

    override fun onBindView(root: View) {
        super.onBindView(root)
        val btnConfirm = root.findViewById<TextView>(R.id.btn_confirm)
        btnConfirm.text = arguments!!.getString(BaseCommonDialog.ARG_POSITIVE_TEXT, "确定")
        btnConfirm.setOnClickListener {
            // Confirm only calls the positive listener and does not dismiss, so closing the dialog
            // is left to that listener.
            onPositiveClickListener?.onClick(dialog, 0)
        }
        val btnCancel = root.findViewById<TextView>(R.id.btn_cancel)
        btnCancel.text = arguments!!.getString(BaseCommonDialog.ARG_NEGATIVE_TEXT, "取消")
        btnCancel.setOnClickListener {
            // Without a negative listener, cancel simply dismisses; with one, the listener
            // decides.
            if (onNegativeClickListener == null) {
                dismiss()
            } else {
                onNegativeClickListener?.onClick(dialog, 0)
            }
        }

        val tvMsg by lazy { root.findViewById<TextView>(R.id.tv_alert_msg) }
        val ivAlertIcon by lazy { root.findViewById<ImageView>(R.id.iv_alert_icon) }

        tvMsg.text = arguments!!.getString(ARG_MSG_CONTENT)
        val icon = arguments!!.getInt(ARG_ALERT_ICON, 0)
        // Zero means no icon was stored, which leaves the layout's own image in place.
        if (icon != 0) {
            ivAlertIcon.setImageResource(icon)
        }
    }

    fun setAlertIcon(icon: Int) {
        arguments!!.putInt(ARG_ALERT_ICON, icon)
    }

    override fun getLayoutId() = R.layout.dialog_alert

    companion object {
        const val ARG_ALERT_ICON = "ARG_ALERT_ICON"

        fun newInstance(args: Bundle = Bundle()): AlertDialog {
            val fragment = AlertDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
