/*
 * Shows an update notice. The text comes from the ARG_MSG_CONTENT argument, and the download
 * button calls the positive-click listener with index 0, or does nothing if none is set. The close
 * icon dismisses the dialog. The mandatory flag is read only in onBindView, so isMandatory must be
 * called before the view is bound.
 */
package com.zalnevia.teachers.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.zalnevia.teachers.R

class NewVersionDialog : BaseCommonDialog() {

    companion object {
        fun newInstance(args: Bundle = Bundle()): NewVersionDialog {
            return NewVersionDialog().apply { arguments = args }
        }
    }

    /**
     * Whether the update is mandatory; in the mandatory mode the close button is hidden
     */
    private var isMandatory = false

    override fun getLayoutId(): Int = R.layout.dialog_new_version

    override fun onBindView(root: View) {
        super.onBindView(root)

        root.findViewById<Button>(R.id.btn_download).setOnClickListener {
            onPositiveClickListener?.onClick(dialog, 0)
        }
        val ivClose = root.findViewById<ImageView>(R.id.iv_close)
        ivClose.setOnClickListener {
            dismiss()
        }
        val tvContent = root.findViewById<TextView>(R.id.tv_update_content)
        tvContent.text = arguments?.getString("ARG_MSG_CONTENT")
        // INVISIBLE hides the icon but keeps its space in the layout.
        if (isMandatory) {
            ivClose.visibility = View.INVISIBLE
        }
    }

    fun isMandatory(isMandatory: Boolean) {
        this.isMandatory = isMandatory
    }

}
