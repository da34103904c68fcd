/*
 * Base for dialog fragments whose settings live in the arguments bundle. Setters write keys,
 * onCreateDialog reads them to build a plain or bottom-sheet dialog with the subclass layout, and
 * onStart widens the window and calls onBindView once. Button listeners are kept in fields
 * instead. Setters therefore need arguments present, as newInstance provides, and must run before
 * the dialog is created or bound.
 */
package com.zalnevia.teachers.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.annotation.StyleRes
import android.support.design.widget.BottomSheetDialog
import android.support.v7.app.AppCompatDialogFragment
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.zalnevia.teachers.R

abstract class BaseCommonDialog : AppCompatDialogFragment() {
    /**
     * Non-null once bound, so it also serves as the flag that stops onBindView from running on
     * later starts.
     */
    var root: View? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no stored values, this builds a non-bottom dialog in Base_Alert_Dialog that cancels
        // on an outside touch.
        val isBottom = arguments!!.getBoolean(ARG_IS_BOTTOM, false)
        val themeId = arguments!!.getInt(ARG_THEME_ID, R.style.Base_Alert_Dialog)
        val dialog = if (isBottom) {
            BottomSheetDialog(activity!!, themeId)
        } else {
            Dialog(activity!!, themeId)
        }
        // The title feature is removed before setContentView, since window features must be
        // requested before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(getLayoutId())
        dialog.setCanceledOnTouchOutside(arguments!!.getBoolean(ARG_CANCEL_ON_OUTSIDE, true))
        return dialog
    }

    protected var onPositiveClickListener: DialogInterface.OnClickListener? = null
    protected var onNegativeClickListener: DialogInterface.OnClickListener? = null

    override fun onStart() {
        super.onStart()
        if (root == null) {
            val window = dialog.window
            val layoutParams = window.attributes
            // Stretches the dialog across the screen width; the height keeps the theme's value.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = layoutParams
            // The decor view holds the content set in onCreateDialog, so subclasses find their
            // views from it.
            root = window.decorView
            onBindView(root!!)
        }
    }

    /**
     * 设置是否是底部dialog
     */
    fun isBottomDialog(isBottom: Boolean) {
        // Does nothing when no arguments bundle was set.
        arguments?.putBoolean(ARG_IS_BOTTOM, isBottom)
    }

    /**
     * 设置是否点击外部取消dialog
     */
    fun setCanceledOnTouchOutside(isEnable: Boolean) {
        arguments?.putBoolean(ARG_CANCEL_ON_OUTSIDE, isEnable)
    }

    /**
     * @param title the title of the dialog.
     */
    fun setTitle(title: String) {
        arguments?.putString(ARG_MEG_TITLE, title)
    }

    fun setContent(content: String) {
        arguments?.putString(ARG_MSG_CONTENT, content)
    }

    /**
     * 设置 theme
     */
    fun setTheme(@StyleRes resId: Int) {
        arguments?.putInt(ARG_THEME_ID, resId)
    }

    /**
     * @param text The text to display in the positive button.
     * @param listener The [DialogInterface.OnClickListener] to use.
     */
    fun setPositiveButton(
        text: String,
        listener: DialogInterface.OnClickListener? = null
    ) {
        arguments?.putString(ARG_POSITIVE_TEXT, text)
        // Held in a field rather than the bundle, so only this instance can invoke it.
        onPositiveClickListener = listener
    }

    /**
     * @param text The text to display in the negative button.
     * @param listener The [DialogInterface.OnClickListener] to use.
     */
    fun setNegativeButton(
        text: String,
        listener: DialogInterface.OnClickListener? = null
    ) {
        arguments?.putString(ARG_NEGATIVE_TEXT, text)
        onNegativeClickListener = listener
    }

    /**
     * Layout inflated as the dialog content in onCreateDialog.
     */
    abstract fun getLayoutId(): Int

    open fun onBindView(root: View) {}

    companion object {
        const val ARG_IS_BOTTOM = "ARG_IS_BOTTOM"
        const val ARG_CANCEL_ON_OUTSIDE = "ARG_CANCEL_ON_OUTSIDE"
        const val ARG_MEG_TITLE = "ARG_MEG_TITLE"
        const val ARG_MSG_CONTENT = "ARG_MSG_CONTENT"
        const val ARG_POSITIVE_TEXT = "ARG_POSITIVE_TEXT"
        const val ARG_NEGATIVE_TEXT = "ARG_NEGATIVE_TEXT"
        const val ARG_THEME_ID = "ARG_THEME_ID"
    }
}
