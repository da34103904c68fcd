/*
 * Lets the user pick what kind of recipient to notify. The tapped row is turned into a code by
 * NMember.type2Code and passed to the callback set by setItemSelectListener. The grade option is
 * shown only when the current user's teacher record has registrar set. Every tap, cancel included,
 * dismisses the dialog.
 */
package com.zalnevia.teachers.ui.dialog

import android.os.Bundle
import android.view.View

import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.NMember
import com.zalnevia.teachers.network.manager.UserManager

class NotifyObjectSelectDialog : BaseCommonDialog(), View.OnClickListener {


    companion object {
        fun newInstance(args: Bundle = Bundle()) = NotifyObjectSelectDialog().apply { arguments = args }
    }

    /**
     * Null until setItemSelectListener is called; until then taps dismiss without reporting
     * anything.
     */
    private var listener: ((Int) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.dialog_notify_object_select

    override fun onBindView(root: View) {
        super.onBindView(root)
        root.findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
        root.findViewById<View>(R.id.tv_student).setOnClickListener(this)
        root.findViewById<View>(R.id.tv_class).setOnClickListener(this)
        // Assumes a logged-in user with a teacher record; if either is null, this throws.
        val teacher = UserManager.getUser()!!.teacher!!
        if (teacher.registrar)
            root.findViewById<View>(R.id.tv_grade).setOnClickListener(this)
        else
            root.findViewById<View>(R.id.tv_grade).visibility = View.GONE
        root.findViewById<View>(R.id.tv_teacher).setOnClickListener(this)
        root.findViewById<View>(R.id.tv_group).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_student -> listener?.invoke(NMember.type2Code("student"))
            R.id.tv_class -> listener?.invoke(NMember.type2Code("class"))
            R.id.tv_grade -> listener?.invoke(NMember.type2Code("grade"))
            R.id.tv_teacher -> listener?.invoke(NMember.type2Code("teacher"))
            R.id.tv_group -> listener?.invoke(NMember.type2Code("group"))
        }
        dismiss()
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    fun setItemSelectListener(listener: (Int) -> Unit): NotifyObjectSelectDialog {
        this.listener = listener
        return this
    }
}
