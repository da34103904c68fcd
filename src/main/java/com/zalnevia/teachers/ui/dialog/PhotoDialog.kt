/*
 * Offers taking a photo or picking one from the album, reporting which 0 or 1 respectively to the
 * inherited positive listener. Cancel goes to the negative listener, or dismisses when none is
 * set. The two choices do not dismiss here.
 */
package com.zalnevia.teachers.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.zalnevia.teachers.R

class PhotoDialog : BaseCommonDialog() {

    companion object {
        fun newInstance(args: Bundle = Bundle()) = PhotoDialog().apply { arguments = args }
    }

    override fun getLayoutId(): Int = R.layout.dialog_photo

    override fun onBindView(root: View) {
        super.onBindView(root)
        root.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { onNegativeClickListener?.onClick(dialog, 0) ?: dismiss() }
        root.findViewById<View>(R.id.ll_take_photo).setOnClickListener { onPositiveClickListener?.onClick(dialog, 0) }
        root.findViewById<View>(R.id.ll_album).setOnClickListener { onPositiveClickListener?.onClick(dialog, 1) }
    }
}
