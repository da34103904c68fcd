/*
 * Prompt with an open button and a close icon. Open reports which 0 to the inherited positive
 * listener without dismissing, while the close icon only dismisses the dialog. Build it with
 * newInstance.
 */
package com.zalnevia.teachers.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.zalnevia.teachers.R

/**
 * 设置消息通知
 */
class NotificationSettingDialog : BaseCommonDialog() {

    companion object {
        fun newInstance(args: Bundle = Bundle()) = NotificationSettingDialog().apply { arguments = args }
    }

    override fun getLayoutId(): Int = R.layout.dialog_notification_disable

    override fun onBindView(root: View) {
        super.onBindView(root)
        root.findViewById<Button>(R.id.btn_open).setOnClickListener {
            onPositiveClickListener?.onClick(dialog, 0)
        }
        root.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }
}
