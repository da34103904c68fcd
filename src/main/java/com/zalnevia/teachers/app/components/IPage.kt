/*
 * Page contract: a root view, a settable image, and message display.
 */
package com.zalnevia.teachers.app.components

import android.view.View

interface IPage {
    fun root():View
    fun setImage(resId:Int)
    fun showMsg(msg:String)
}
