/*
 * Shorthand helpers that set a View's visibility and close the soft keyboard for an EditText's
 * window.
 */
package com.zalnevia.widget

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

fun View.show() {
    this.visibility = View.VISIBLE
}

fun View.gone() {
    this.visibility = View.GONE
}

/**
 * INVISIBLE keeps the view's layout space, unlike gone.
 */
fun View.hide() {
    this.visibility = View.INVISIBLE
}

fun EditText.hideSoftInputFromWindow() {
    val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(this.windowToken, 0)
}
